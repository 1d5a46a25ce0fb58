/*
 * Stand-in for the Facebook SDK's Profile (Facebook's sign-in service does not run here): the
 * signed-in account's public profile, its name. A successful sign-in sets the current one, and
 * the ProfileTrackers that are tracking are told.
 */
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until a sign-in succeeds.
     */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        ProfileTracker.currentProfileChanged(oldProfile, profile);
    }
}
