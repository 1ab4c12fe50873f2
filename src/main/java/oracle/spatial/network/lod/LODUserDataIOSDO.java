package oracle.spatial.network.lod;

import java.sql.Connection;

/**
 * Base of the user data readers that read one category from database tables.
 */
public abstract class LODUserDataIOSDO implements LODUserDataIO {
    protected Connection conn;
    private int categoryId;

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
