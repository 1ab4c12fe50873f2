package oracle.spatial.network.lod;

/**
 * The user data of an element, one UserData per category.
 */
public interface CategorizedUserData extends Cloneable {
    public int getNumberOfCategories();

    /** null for a category without data. */
    public UserData getUserData(int category);

    public void setUserData(int category, UserData userData);

    public Object clone();
}
