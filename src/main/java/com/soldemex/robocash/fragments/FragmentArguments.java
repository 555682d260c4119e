package com.soldemex.robocash.fragments;

/**
 * Marks the screens that MainActivity's FragmentSwitcher hands arguments to: the launch intent's
 * extras plus their "TITLE".
 */
public interface FragmentArguments {
}
