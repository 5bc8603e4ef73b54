package com.zaldalin.fac.utils.profile;

/**
 * Holder of the flavour's profile model; the default flavour keeps nothing in it.
 */
public class ProfileModelHolder {
}
