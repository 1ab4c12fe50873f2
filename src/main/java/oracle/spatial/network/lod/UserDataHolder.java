package oracle.spatial.network.lod;

import java.util.Map;

/**
 * 
 * This is responsible for storing userData information.
 */
public interface UserDataHolder extends Cloneable {

    /**
     * UserDataHolderImpl rejects the String-keyed and Map-based accessors with
     * UnsupportedOperationException; use the category-based ones.
     */
    public Object getUserData(String userDataId);

    public void setUserData(String userDataId, Object userData);
    
    /**
     * May be null until a category is first set.
     */
    public CategorizedUserData getCategorizedUserData();

    public void setCategorizedUserData(CategorizedUserData categorizedUserData);
    
    /**
     * Returns the {@link oracle.spatial.network.lod.UserData} of the given category.
     * 
     * @param category
     *            the user data category
     * 
     * @return {@link oracle.spatial.network.lod.UserData} of the category
     */
    public UserData getUserData(int category);


    /**
     * Sets the {@link oracle.spatial.network.lod.UserData} of the given category.
     * 
     * @param category
     *            the user data category
     * @param userData
     *            {@link oracle.spatial.network.lod.UserData} of the category
     */
    public void setUserData(int category, UserData userData);


	public Map<String, Object> getUserData();
	
	public void setUserData(Map<String, Object> metaData);
}
