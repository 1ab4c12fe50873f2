/*
 * Holds one UserData per category in an array indexed by the category number.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;

/**
 * User data in categories 0 .. n-1; setting a higher category makes room for it.
 */
public class CategorizedUserDataImpl implements CategorizedUserData {
    private UserData[] userData;

    public CategorizedUserDataImpl(int numberOfCategories) {
        userData = new UserData[numberOfCategories];
    }

    public CategorizedUserDataImpl(UserData[] userData) {
        // The given array is kept as it is, not copied.
        this.userData = userData;
    }

    public int getNumberOfCategories() {
        return userData.length;
    }

    public UserData getUserData(int category) {
        // A category past the end of the array gives null rather than an exception.
        return category < userData.length ? userData[category] : null;
    }

    public void setUserData(int category, UserData data) {
        if (category >= userData.length)
            userData = Arrays.copyOf(userData, category + 1);
        userData[category] = data;
    }

    public Object clone() {
        UserData[] copy = new UserData[userData.length];
        // Each non-null entry is cloned through its own clone, so the copy has separate UserData
        // objects.
        for (int i = 0; i < copy.length; i++)
            copy[i] = userData[i] == null ? null : (UserData) userData[i].clone();
        return new CategorizedUserDataImpl(copy);
    }
}
