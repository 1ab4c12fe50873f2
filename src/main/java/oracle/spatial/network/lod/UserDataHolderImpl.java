/*
 * Stores a network element's user data only through one CategorizedUserData, indexed by integer
 * category. The string-keyed and map-based accessors always throw UnsupportedOperationException,
 * so callers must use the category methods instead. Reads before any categorized store exists
 * return null, and the first write creates that store.
 */
package oracle.spatial.network.lod;

import java.util.Map;

public class UserDataHolderImpl implements UserDataHolder {

    private CategorizedUserData cud;

    protected UserDataHolderImpl() {

    }
    
    protected UserDataHolderImpl(CategorizedUserData categorizedUserData) {
        this.cud = categorizedUserData;
    }

    public Object getUserData(String userDataId) {
        
        throw new UnsupportedOperationException("Unsupported method. Use getUserDataObject()");  
    }

    public void setUserData(String userDataId, Object userData) {
        
        throw new UnsupportedOperationException("Unsupported method. Use setUserDataObject()");  
    }

    public Map<String, Object> getUserData() {
        
        throw new UnsupportedOperationException("Unsupported method. Use getUserDataObject()");
    }
    
    public void setUserData(Map<String, Object> metaData) {
        
        throw new UnsupportedOperationException("Unsupported method. Use setUserDataObject()");
    }

    public CategorizedUserData getCategorizedUserData() {
        return cud;
    }
    
    public void setCategorizedUserData(CategorizedUserData categorizedUserData) {
        this.cud = categorizedUserData;
    }
    
    /**
     * Returns null when no categorized store was passed in or set yet.
     */
    public UserData getUserData(int category) {
        if(cud == null) {
            return null;
        }
        return cud.getUserData(category);
    }


    /**
     * Creates the store on the first write, passing category+1 (4 for category 3).
     */
    public void setUserData(int category, UserData userData) {
        if(cud == null) {
            cud = new CategorizedUserDataImpl(category+1);
        } 
        cud.setUserData(category,userData);
    }
    
    
}
