package oracle.spatial.network.lod;

import java.io.Serializable;

/**
 * UserData serves as an array of objects holding the user data fields
 * of a network element.
 */
public interface UserData extends Serializable {
	
	/**
	 * Gets the userdata object associated with the given field.
	 * 
	 * @param index 0-based index of the userdata field
	 * @return Object stored in the relevant userdata field
	 */
	public Object get(int index);

	/**
	 * Sets the userdata object which will be stored in the associated userdata field.
	 * If the value of the field is already set, new one will overwrite.
	 * 
	 * @param index 0-based index of the userdata field
	 * @param value Object that will stored in the relevant userdata field
	 */
	public void set(int index, Object value);

	/**
	 * Gets the number of userdata fields, a.k.a. objects.
	 * 
	 * @return Number of userdata fields
	 */
	public int getNumberOfUserData();

	
	/**
	 * clone method is required for cloning other objects which contains userData
	 * (e.g PointOnNet, ...) 
	 * 
	 * @return the object reference to the cloned object
	 */
	public Object clone();

}
