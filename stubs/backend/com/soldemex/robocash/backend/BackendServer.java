// Stands in for the app's backend API (users, verification, wallets, Nano payments, call decisions): in-memory state, real rules.
package com.soldemex.robocash.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Starts on its own with {@code java ... BackendServer.java PORT}; tests call {@link #start(int)} with port 0.
 */
public class BackendServer {
    static final Pattern NANO_ACCOUNT = Pattern.compile("(xrb|nano)_(1|3)[13456789abcdefghijkmnopqrstuwxyz]{59}");
    static final String ALPHABET = "13456789abcdefghijkmnopqrstuwxyz";
    static final String FAUCET_USED = "This Nano account already received a faucet payout";

    // the server's settings
    public double usdPerNano = 1.25;
    public double callPriceUsdPerMinute = 0.05;
    public double blockedCallPaymentNano = 0.001;
    public double referralPaymentNano = 0.01;
    public double faucetNano = 0.0001;

    public static class User {
        public int id;
        public int walletId;
        public String countryCode;
        public String phoneNumber;
        public String session;
        public String nanoAccount;
        public String referralCode;
        public Integer referredBy;
        public boolean referralPaid;
    }

    static class Verification {
        String countryCode;
        String phoneNumber;
        String code;
        boolean verified;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Verification> verifications = new LinkedHashMap<>();
    public final Map<Integer, User> users = new HashMap<>();
    public final Map<Integer, Double> wallets = new HashMap<>();
    public final Map<String, Double> nanoBalances = new HashMap<>();
    private final Map<Integer, Integer> openCalls = new HashMap<>();
    private final Set<String> faucetPaid = new HashSet<>();
    private int nextId = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Backend replacement listening on port " + backend.getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last code sent by SMS to this phone number. */
    public synchronized String lastCode(String phoneNumber) {
        String code = null;
        for (Verification v : verifications.values()) {
            if (v.phoneNumber.equals(phoneNumber)) code = v.code;
        }
        return code;
    }

    public synchronized User findUser(String countryCode, String phoneNumber) {
        for (User u : users.values()) {
            if (u.countryCode.equals(countryCode) && u.phoneNumber.equals(phoneNumber)) return u;
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (exchange.getRequestHeaders().getFirst("Key") == null) {
                throw new Refusal(401, "Missing Key header");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            body = gson.toJson(route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getQuery(), in));
        } catch (Refusal r) {
            status = r.status;
            body = r.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "Bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    JsonObject route(String method, String path, String query, JsonObject in) {
        JsonObject out = new JsonObject();
        if (method.equals("GET") && path.equals("/wallet/createSimpleNanoAccount")) {
            String account = newNanoAccount();
            nanoBalances.put(account, 0.0);
            out.addProperty("nanoNodeWalletAccount", account);
        } else if (method.equals("GET") && path.equals("/payment/nano/get-conversion-rate/")) {
            if (query == null || !query.contains("currencyType=USD")) throw new Refusal(400, "Only USD is supported");
            out.addProperty("currencyType", "USD");
            out.addProperty("amount", usdPerNano);
        } else if (method.equals("GET") && path.startsWith("/wallet/get-balance/")) {
            int walletId = Integer.parseInt(path.substring("/wallet/get-balance/".length()));
            out.addProperty("walletId", String.valueOf(walletId));
            out.addProperty("walletBalance", wallet(walletId));
        } else if (!method.equals("POST")) {
            throw new Refusal(404, "No such endpoint");
        } else {
            post(path, in, out);
        }
        return out;
    }

    private void post(String path, JsonObject in, JsonObject out) {
        switch (path) {
            case "/verification/gwKpM2PG96Cy48/": {
                Verification v = new Verification();
                v.countryCode = str(in, "countryCode");
                v.phoneNumber = str(in, "phoneNumber");
                if (v.countryCode == null || v.phoneNumber == null) throw new Refusal(400, "Phone number required");
                v.code = String.format("%06d", random.nextInt(1000000));
                String sessionId = UUID.randomUUID().toString();
                verifications.put(sessionId, v);
                System.out.println("SMS to " + v.countryCode + " " + v.phoneNumber + ": your verification code is " + v.code);
                out.addProperty("sessionId", sessionId);
                break;
            }
            case "/verification/confirm": {
                Verification v = verifications.get(str(in, "sessionId"));
                if (v == null || !v.phoneNumber.equals(str(in, "phoneNumber")) || !v.countryCode.equals(str(in, "countryCode")))
                    throw new Refusal(404, "No such verification session");
                v.verified = v.code.equals(str(in, "code"));
                out.addProperty("verified", v.verified);
                break;
            }
            case "/user/getUser": {
                String session = verifiedSession(in);
                User u = findUser(str(in, "countryCode"), str(in, "phoneNumber"));
                if (u == null) throw new Refusal(404, "No such user");
                u.session = session;
                out.addProperty("userId", u.id);
                out.addProperty("walletId", u.walletId);
                out.addProperty("nanoAccount", u.nanoAccount);
                break;
            }
            case "/user/register": {
                String session = verifiedSession(in);
                User u = findUser(str(in, "countryCode"), str(in, "phoneNumber"));
                if (u == null) {
                    u = register(str(in, "countryCode"), str(in, "phoneNumber"), str(in, "referralCode"));
                }
                u.session = session;
                out.addProperty("userId", u.id);
                out.addProperty("walletId", u.walletId);
                out.addProperty("referralCode", u.referralCode);
                break;
            }
            case "/payment/crypto/save": {
                User u = users.get(num(in, "userId").intValue());
                String account = str(in, "accountAddress");
                if (u == null) throw new Refusal(404, "No such user");
                if (account == null || !NANO_ACCOUNT.matcher(account).matches()) throw new Refusal(400, "Invalid account address");
                if (in.has("lastVerificationSession")) {
                    if (!owns(u, in)) throw new Refusal(403, "Session does not match");
                    out.addProperty("message", u.nanoAccount == null ? "Account address successfully saved" : "Account address successfully updated");
                } else if (u.nanoAccount != null) {
                    out.addProperty("message", "Welcome back!");
                    out.addProperty("currentDatabaseAccountAddress", u.nanoAccount);
                    break;
                } else {
                    out.addProperty("message", "Account address successfully saved");
                }
                u.nanoAccount = account;
                nanoBalances.putIfAbsent(account, 0.0);
                break;
            }
            case "/call/incoming": {
                User caller = findUser(str(in, "callerCountryCode"), str(in, "callerNumber"));
                if (caller == null) {
                    out.addProperty("action", "BLOCK");
                    break;
                }
                int callId = nextId++;
                openCalls.put(callId, caller.id);
                out.addProperty("action", wallet(caller.walletId) >= callPriceUsdPerMinute ? "ALLOWED" : "LOWBALANCE");
                out.addProperty("callId", callId);
                break;
            }
            case "/call/end": {
                Integer callerId = openCalls.remove(num(in, "callId").intValue());
                User caller = callerId == null ? null : users.get(callerId);
                if (caller == null) throw new Refusal(404, "No such call");
                double cost = callPriceUsdPerMinute * num(in, "callDuration").doubleValue() / 60;
                wallets.put(caller.walletId, wallet(caller.walletId) - cost);
                out.addProperty("charged", cost);
                break;
            }
            case "/nano/blockedCallPayment": {
                User u = registeredSender(in);
                pay(u.nanoAccount, blockedCallPaymentNano, out);
                break;
            }
            case "/nano/referralPayment": {
                User u = registeredSender(in);
                User referrer = u.referredBy == null ? null : users.get(u.referredBy);
                if (referrer == null || referrer.nanoAccount == null) throw new Refusal(404, "No referrer to pay");
                if (u.referralPaid) throw new Refusal(409, "Referral already paid");
                u.referralPaid = true;
                pay(referrer.nanoAccount, referralPaymentNano, out);
                break;
            }
            case "/nano/getNanoBalance": {
                Double balance = nanoBalances.get(str(in, "nanoAccount"));
                if (balance == null) throw new Refusal(404, "No such account");
                out.addProperty("nanoAmount", balance);
                break;
            }
            case "/nano/matchBalance": {
                int walletId = num(in, "walletId").intValue();
                wallets.put(walletId, wallet(walletId) + num(in, "amount").doubleValue());
                out.addProperty("message", "balance_matched");
                break;
            }
            case "/nano/faucet": {
                String account = str(in, "nanoAccount");
                if (!nanoBalances.containsKey(account)) throw new Refusal(404, "No such account");
                if (!faucetPaid.add(account)) throw new Refusal(409, FAUCET_USED);
                pay(account, faucetNano, out);
                break;
            }
            case "/nano/userSend": {
                User u = findUser(str(in, "countryCode"), str(in, "phoneNumber"));
                String source = str(in, "sourceAccount");
                String destination = str(in, "destinationAccount");
                double amount = num(in, "amount").doubleValue();
                if (u != null && owns(u, in) && source != null && source.equals(u.nanoAccount) && amount > 0
                        && destination != null && NANO_ACCOUNT.matcher(destination).matches()
                        && nanoBalances.getOrDefault(source, 0.0) >= amount) {
                    nanoBalances.put(source, nanoBalances.get(source) - amount);
                    pay(destination, amount, out);
                }
                break;
            }
            case "/nano/getReferral": {
                User u = users.get(Integer.parseInt(str(in, "userId")));
                if (u == null) throw new Refusal(404, "No such user");
                out.addProperty("referralCode", u.referralCode);
                break;
            }
            case "/user/deleteUser": {
                User u = users.get(num(in, "userId").intValue());
                if (u == null || !owns(u, in)) throw new Refusal(403, "Only the user may delete itself");
                users.remove(u.id);
                wallets.remove(u.walletId);
                out.addProperty("message", "User deleted");
                break;
            }
            default:
                throw new Refusal(404, "No such endpoint");
        }
    }

    /** Registers a user with its wallet and referral code; referralCode names who referred it. */
    public synchronized User register(String countryCode, String phoneNumber, String referralCode) {
        User u = new User();
        u.id = nextId++;
        u.walletId = nextId++;
        u.countryCode = countryCode;
        u.phoneNumber = phoneNumber;
        u.referralCode = "RC" + u.id + random.nextInt(10000);
        for (User other : users.values()) {
            if (other.referralCode.equals(referralCode)) u.referredBy = other.id;
        }
        users.put(u.id, u);
        wallets.put(u.walletId, 0.0);
        return u;
    }

    private void pay(String account, double amount, JsonObject out) {
        nanoBalances.put(account, nanoBalances.getOrDefault(account, 0.0) + amount);
        out.addProperty("transactionId", UUID.randomUUID().toString());
    }

    private double wallet(int walletId) {
        Double balance = wallets.get(walletId);
        if (balance == null) throw new Refusal(404, "No such wallet");
        return balance;
    }

    private String verifiedSession(JsonObject in) {
        String session = str(in, "lastVerificationSession");
        Verification v = verifications.get(session);
        if (v == null || !v.verified || !v.phoneNumber.equals(str(in, "phoneNumber")) || !v.countryCode.equals(str(in, "countryCode")))
            throw new Refusal(403, "Phone number not verified");
        return session;
    }

    private boolean owns(User u, JsonObject in) {
        return u.session != null && u.session.equals(str(in, "lastVerificationSession"))
                && u.phoneNumber.equals(str(in, "phoneNumber")) && u.countryCode.equals(str(in, "countryCode"));
    }

    private User registeredSender(JsonObject in) {
        User u = findUser(str(in, "countryCode"), str(in, "phoneNumber"));
        if (u == null || !owns(u, in) || u.nanoAccount == null || !u.nanoAccount.equals(str(in, "nanoAccount")))
            throw new Refusal(403, "Not a registered user");
        return u;
    }

    private String newNanoAccount() {
        StringBuilder sb = new StringBuilder("nano_").append(random.nextBoolean() ? '1' : '3');
        for (int i = 0; i < 59; i++) sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    private static String str(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Number num(JsonObject in, String name) {
        JsonElement e = in.get(name);
        if (e == null || e.isJsonNull()) throw new Refusal(400, name + " required");
        return e.getAsNumber();
    }
}
