/*
 * Holds user data fields in an Object array indexed from 0, and grows it when a write goes past
 * the end.
 */
package oracle.spatial.network.lod;

import java.io.Serializable;

public class UserDataImpl implements UserData, Serializable {
	
	private static final long serialVersionUID = -568596639057102910L;
	
	private Object[] userDataArray = null;

	/**
	 * Keeps the caller's array itself rather than a copy.
	 */
	public UserDataImpl(Object[] data){
		userDataArray = data;
	}
	

	public Object get(int index) {
		
		return userDataArray[index];
	}

	public void set(int index, Object value) {
		// For example, length 2 and set(4) gives length 5, with slots 2 and 3 null.
		if (userDataArray.length < index+1){
			userDataArray = extendArray(userDataArray,index+1);
		}
		userDataArray[index] = value;
	}

	public int getNumberOfUserData() {
		return userDataArray.length;
	}
	
	private Object[] extendArray(Object[] input, int newLength) {
		Object[] o = new Object[newLength];
		System.arraycopy(input,0, o, 0, input.length);
		return o;
	}

	@Override
	public Object clone() {
		// A shallow copy: the clone gets its own array but shares the element objects.
		Object[] o = new Object[userDataArray.length];
		System.arraycopy(userDataArray,0,o,0,userDataArray.length);
		return new UserDataImpl(o);
	}

	

}
