/*
 * Holds one attribute value boxed in value, together with a Class tag in javaType and metadata
 * such as name, display name, SQL type, precision, key and label flags and contexts. The typed
 * getters check the tag before casting and return 0, false or null on a mismatch. Numeric getters
 * convert between number types through Number whenever the tag is a Number subclass. A null cell
 * is tagged Void.TYPE with isNull set. createField builds a cell from text and a type name, and
 * equals, hashCode and compareTo let cells go into hashed or sorted collections.
 */
package oracle.mapviewer.share;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * <p>The Field is composed of the attribute name,
 * and the value of object's attribute for this attribute name.</p>
 ***/
public class Field implements Serializable, Cloneable, Comparable {
    static final long serialVersionUID = -7506230808640711705L;

    /**
     * Object.clone copies fields one by one, so a byte[] or Object[] value and the contexts array
     * are shared with the original, not duplicated.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

        /**
         * creates a field from a string value
         * @param strValue string value to be constructed
         * @param javaTypeName java type name
         * @return Field
         */
        public static Field createField(String strValue, String javaTypeName) {
                // The type name is checked before the value. An empty or null type name gives a
                // String cell, or a null cell when the value is null too. A null value with any
                // other type name also gives a null cell.
                if (javaTypeName == null || javaTypeName.length() == 0)
                        return new Field(strValue); // only for string
                if (strValue == null)
                        return new Field((String) null);

                /* determine the type name */
                String javaShortTypeName = javaTypeName.toLowerCase();

                if ("string".equals(javaShortTypeName)) {
                        // default type String.class
                        return new Field(strValue);
                } else if ("int".equals(javaShortTypeName)
                    || "integer".equals(javaShortTypeName)) {
                        // Parse failures throw NumberFormatException to the caller;
                        // createField("12a", "int") throws, while createField("12", "Int") gives
                        // an Integer cell holding 12.
                        return new Field(Integer.parseInt(strValue));
                } else if ("float".equals(javaShortTypeName)) {
                        return new Field((float) Float.parseFloat(strValue));
                } else if ("double".equals(javaShortTypeName)) {
                        return new Field(Double.parseDouble(strValue));
                } else if ("long".equals(javaShortTypeName)) {
                        return new Field((long) Long.parseLong(strValue));
                } else if ("char".equals(javaShortTypeName)) {
                        // Takes the first character only; an empty string throws
                        // StringIndexOutOfBoundsException.
                        return new Field(strValue.charAt(0));
                } else if ("short".equals(javaShortTypeName)) {
                        return new Field((short) Short.parseShort(strValue));
                } else if ("date".equals(javaShortTypeName)) {
                        // Date.valueOf expects yyyy-mm-dd text, Time.valueOf hh:mm:ss and
                        // Timestamp.valueOf yyyy-mm-dd hh:mm:ss with optional fraction, each
                        // throwing IllegalArgumentException otherwise.
                        return new Field((Date) Date.valueOf(strValue));
                } else if ("time".equals(javaShortTypeName)) {
                        return new Field((Time) Time.valueOf(strValue));
                } else if ("timestamp".equals(javaShortTypeName)) {
                        return new Field((Timestamp) Timestamp.valueOf(strValue));
                } else if ("byte".equals(javaShortTypeName)) {
                        return new Field((byte) Byte.parseByte(strValue));
                } else if ("boolean".equals(javaShortTypeName)) {
                        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1"
                        // give a false cell.
                        return new Field(Boolean.valueOf(strValue).booleanValue());
                } else
                        return new Field(strValue);
        }

    /**
     * @exclude
     ***/
    public Field () {
    // Starts in the same null state that setNull produces.
    javaType = Void.TYPE;
        this.value = null;
        this.isNull = true;
    }

    /**
     * @exclude
     ***/
    public Field (int value) {
        // Numeric and char constructors tag with the wrapper class, which is what isNumeric and
        // the typed getters test for.
        javaType = Integer.class;
        this.value = new Integer(value);
    }

    /**
     * @exclude
     ***/
    public Field (boolean value) {
        // Booleans alone are tagged with the primitive Boolean.TYPE, and getBoolean tests for that
        // same tag; a cell retagged Boolean.class would make it return false.
        javaType = Boolean.TYPE;
        this.value = Boolean.valueOf(value);
    }

    /**
     * @exclude
     ***/
    public Field (byte value) {
        javaType = Byte.class;
        this.value = new Byte(value);
    }

    /**
     * @exclude
     ***/
    public Field (char value) {
        javaType = Character.class;
        this.value = new Character(value);
    }

    /**
     * @exclude
     ***/
    public Field (short value) {
        javaType = Short.class;
        this.value = new Short(value);
    }
    
    /**
     * @exclude
     ***/
    public Field (long value) {
        javaType = Long.class;
        this.value = new Long(value);
    }

    /**
     * @exclude
     ***/
    public Field (float value) {
        javaType = Float.class;
        this.value = new Float(value);
    }

    /**
     * @exclude
     ***/
    public Field (double value) {
        javaType = Double.class;
        this.value = new Double(value);
    }

    /**
     * @exclude
     ***/
    public Field (String value) {
        // A null reference turns into the null state, while a non-null value leaves isNull at its
        // default false. The Date, Time, Timestamp and byte[] forms behave the same way.
        if (null == value)
            setNull();
        else {
        javaType = String.class;
        this.value = value;
        }
    }

    /**
     * @exclude
     ***/
    public Field (java.sql.Date value) {
        if (null == value)
            setNull();
        else {
        javaType = java.sql.Date.class;
        this.value = value;
        }
    }
    
    /**
     * @exclude
     ***/
    public Field (java.sql.Time value) {
        if (null == value)
            setNull();
        else {
        javaType = java.sql.Time.class;
        this.value = value;
        }
    }
    
    /**
     * @exclude
     ***/
    public Field (java.sql.Timestamp value) {
        if (null == value)
            setNull();
        else {
        javaType = java.sql.Timestamp.class;
        this.value = value;
        }
    }
    
    /**
     * @exclude
     ***/
    public Field (byte[] value) {
        if (null == value)
            setNull();
        else {
        javaType = byte[].class;
        this.value = value;
        }
    }

    /**
     * @exclude
     ***/
    public Field (Object[] value, Class componentType) {
    // Stores the array reference as given, with no null check, so a null array keeps isNull false.
    javaType = Object[].class;
    this.value = value;
    this.componentJavaType = componentType;
    }

    /**
     * @exclude
     ***/
    public Field (String name, int value) {
        // Each named form runs the matching value constructor first and then sets the name, so a
        // null value still gives a named null cell.
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, boolean value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, byte value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, char value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, short value) {
        this(value);
        setName (name);
    }
    
    /**
     * @exclude
     ***/
    public Field (String name, long value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, float value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, double value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, String value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, java.sql.Date value) {
        this(value);
        setName (name);
    }
    
    /**
     * @exclude
     ***/
    public Field (String name, java.sql.Time value) {
        this(value);
        setName (name);
    }
    
    /**
     * @exclude
     ***/
    public Field (String name, java.sql.Timestamp value) {
        this(value);
        setName (name);
    }
    
    /**
     * @exclude
     ***/
    public Field (String name, byte[] value) {
        this(value);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public Field (String name, Object[] value, Class componentType) {
        this(value, componentType);
        setName (name);
    }

    /**
     * @exclude
     ***/
    public boolean getBoolean () {
        if (Boolean.TYPE == javaType)
            return ((Boolean)value).booleanValue();
        else
            return false;
    }
    
    /**
     * @exclude
     ***/
    public char getChar () {
        if (Character.class == javaType)
            return ((Character)value).charValue();
        else
            return (char) 0;
    }
    
    /**
     * @exclude
     ***/
    public byte getByte () {
        // Other number types are narrowed by Number.byteValue, e.g. an Integer 300 yields 44 (300
        // − 256). Non-numeric tags give 0.
        if (Byte.class == javaType)
            return ((Byte)value).byteValue();
        else if (isNumeric ())
            return ((Number)value).byteValue();
        else
            return 0;
    }
    
    /**
     * @exclude
     ***/
    public short getShort () {
        if (Short.class == javaType)
            return ((Short)value).shortValue();
        else if (isNumeric ())
            return ((Number)value).shortValue();
        else
            return 0;
    }

    /**
     * @exclude
     ***/
    public int getInt () {
        // Floating values truncate toward zero, e.g. a Double 3.9415926 gives 3.
        if (Integer.class == javaType)
            return ((Integer)value).intValue();
        else if (isNumeric ())
            return ((Number)value).intValue();
        else
            return 0;
    }

    /**
     * @exclude
     ***/
    public long getLong () {
        if (Long.class == javaType)
            return ((Long)value).longValue();
        else if (isNumeric ())
            return ((Number)value).longValue();
        else
            return 0;
    }

    /**
     * @exclude
     ***/
    public float getFloat () {
        if (Float.class == javaType)
            return ((Float)value).floatValue();
        else if (isNumeric ())
            return ((Number)value).floatValue();
        else
            return 0;
    }

    /**
     * @exclude
     ***/
    public double getDouble () {
        if (Double.class == javaType)
            return ((Double)value).doubleValue();
        else if (isNumeric ())
            return ((Number)value).doubleValue();
        else
            return 0;
    }

    /**
     * @exclude
     ***/
    public String getString () {
        // Unlike toString, this keeps the value's raw text: a Double 2.0 gives "2.0" here but "2"
        // from toString. A null value gives "null".
        return "" + value;
    }
    /**
     * @exclude
     ***/
    public java.sql.Date getDate () {
        // There is no conversion between date types, so a Timestamp cell returns null here.
        if (java.sql.Date.class == javaType)
            return (java.sql.Date)value;
        else
            return null;
    }

    public java.sql.Time getTime () {
        if (java.sql.Time.class == javaType)
            return (java.sql.Time)value;
        else
            return null;
    }

    public java.sql.Timestamp getTimestamp () {
        if (java.sql.Timestamp.class == javaType)
            return (java.sql.Timestamp)value;
        else
            return null;
    }
    /**
     * @exclude
     ***/
    public byte[] getBytes () {
        if (byte[].class == javaType)
            return (byte[])value;
        else
            return null;
    }

    /**
     * @exclude
     ***/
    public Object getValue () {
        return value;
    }

    /**
     * @exclude
     ***/
    public void setNull () {
        this.javaType = Void.TYPE;
        this.value = null;
        this.isNull = true;
    }

    /**
     * @exclude
     ***/
    public boolean isNull () {
        return this.isNull;
    }

    /**
     * @exclude
     ***/
    public void setPrecision (int precision) {
        this.precision = precision;
    }

    /**
     * @exclude
     ***/
    public int getPrecision () {
        return this.precision;
    }

    /**
     * @exclude
     ***/
    public Class getJavaType () {
        return javaType;
    }

    /**
     * @exclude
     ***/
    public void setJavaType(Class js) {
        // Changes the tag only and leaves the value as is, so a tag that no longer matches makes
        // the typed getter's cast fail. For example, an Integer cell retagged Long.class throws
        // ClassCastException from getLong.
        javaType = js;
    }

    /**
     * @exclude
     ***/
    public Class getComponentJavaType () {
        return componentJavaType;
    }

    /**
     * @exclude
     ***/
    public void setKey (boolean value) {
        this.isKey = value;
    }

    /**
     * @exclude
     ***/
    public boolean isKey () {
        return this.isKey;
    }

    /**
     * @exclude
     ***/
    public boolean isNumeric () {
        // True for every Number wrapper tag (Integer, Long, Short, Byte, Float, Double). False for
        // Void.TYPE, Boolean.TYPE, Character and String.
        return Number.class.isAssignableFrom(javaType);
    }
    /**
     * @exclude
     ***/
    public void setNameAndKey(String name, boolean key, String displayName) {
    // Sets the three metadata fields at once and leaves the value untouched.
    this.name=name;this.isKey = key;this.displayName = displayName;
    }
    public void setName(String name) {
    this.name=name; 
    }

     public String getName() {
     return name;
     }

    /**
     * @exclude
     ***/
    public void setSqlType (int sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * @exclude
     ***/
    public int getSqlType () {
        return this.sqlType;
    }

    /**
     * @exclude
     ***/
    public void setDisplayName(String n) {
    this.displayName=n;
    }

    /**
     * @exclude
     ***/
    public String getDisplayName() {
    return displayName; 
    }

    /**
     * @exclude
     ***/
    public void setLabelText(boolean labelText) {
        this.isLabel = labelText;
    }

    /**
     * @exclude
     ***/
    public boolean isLabelText() {
        return this.isLabel;
    }
    
    /**
     * @exclude
     ***/
    public String toString() { 
    if (value == null)
        return "null";
        // Float and Double text ending in ".0" loses the fraction, so 1.0 prints "1". Values such
        // as 1.5 and 1.0E10 are unchanged, since their text does not end that way.
        String s = value.toString();
        // Double/Float values like 1.0, 2.0, etc. are printed as 1, 2, ...
        if ((value instanceof Float || value instanceof Double) &&
            (s.endsWith(".") || s.endsWith(".0")))
           s = s.substring(0, s.lastIndexOf('.'));
        return s;
    }

    /**
     * @exclude
     ***/
    public String getShortJavaTypeName() {
        // Keeps the class name after the last dot, lower-cased. Integer gives "integer", Timestamp
        // "timestamp", the primitive boolean tag "boolean", a null cell "void" and byte[] "[b".
        // "integer" and "boolean" are names createField accepts; "character" is not.
        String shortName;
        String name = javaType.getName();
        int ix = name.lastIndexOf('.');
        if (ix >= 0)
           shortName = name.substring(ix+1).toLowerCase();
        else
           shortName = name.toLowerCase();
    return shortName; 
    }
    /**
     * @exclude
     ***/
    public boolean equals(Object o) {
        // A non-Field argument fails the cast and gives false. Tags are compared by identity and
        // values with their own equals, so two byte[] values match only if they are the same
        // array. componentJavaType and contexts are not compared.
        if (o == null) return false;
        Field that = null;
        try{ that = (Field)o;} catch (Exception _ex) {return false;}
        return ((name == that.name || (name != null && name.equals(that.name)))
            &&(displayName == that.displayName || (displayName != null && displayName.equals(that.displayName)))
            &&(value == that.value || (value != null && value.equals(that.value)))
                && sqlType == that.sqlType  
                && javaType == that.javaType 
                && isKey == that.isKey && isLabel == that.isLabel
                && isNull == that.isNull && precision == that.precision);
    }

    /**
     * @exclude
     ***/
    public int hashCode() {
        // Uses only name and value, both of which equals also compares, so equal cells always hash
        // alike.
        int h = (name == null) ? 0 : name.hashCode();
        h = 31 * h + ((value == null) ? 0 : value.hashCode());
        return h;
    }

    /**
     * @exclude
     ***/
    public int compareTo(Object o) {
      // A null argument ranks this cell higher. Cells with equal values compare 0 even when their
      // names differ, so this ordering is not consistent with equals. A null value sorts first.
      // Mixed numeric tags compare as doubles, e.g. Float 0.5 against Byte 111 gives -1. Otherwise
      // the value's own compareTo runs, which throws ClassCastException for unlike types such as
      // String against Integer, or for values that are not Comparable.
      Field that = (Field)o;
      if (that==null) return 1;
      // equal?
      if (this.value == that.value || 
          (this.value != null && this.value.equals(that.value)))
         return 0;
      if (that.getValue() == null)
         return 1;
      if (this.value == null)
         return -1;
      if (this.isNumeric() && that.isNumeric() && javaType != that.getJavaType()) {
         // compare numerical values, if numbers of same type, then belows will not be 
         // invoked as Comparable interface will be correct and complete.
         double thisVal = ((Number)this.value).doubleValue();
         double thatVal = ((Number)that.getValue()).doubleValue();
         return thisVal > thatVal ? 1 : (thisVal < thatVal ? -1 : 0);
      }
      return  (((Comparable) this.value).compareTo((Comparable) that.getValue()));
    }
    
    
    /**
     * @exclude
     ***/
    public static void main (String args[]) {
        // Prints sample conversions and comparisons for inspection without asserting anything. For
        // instance, b.compareTo(a) prints -32, the difference between 'E' (69) and 'e' (101) at
        // the first differing position.
        Field a = new Field();
        System.out.println("Attr.javaT=" + a.getJavaType());
        try{
            Date d=null;
            Field f = new Field(d);
            System.out.println("Attr.javaT=" + f.getJavaType());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        Field c = new Field(0.5f);
        System.out.println("Attr.javaT=" + c.getJavaType() + ", isNumeric=" + c.isNumeric () + ", float=" + c.getFloat() + ", toString=" + c);
        System.out.println("c.javaTypeName=" + c.getShortJavaTypeName ());

        c = new Field((byte) 111);
        System.out.println("Attr.javaT=" + c.getJavaType() + ", isNumeric=" + c.isNumeric () + ", byte=" + c.getByte() + ", toString=" + c);

        a = new Field(0.5f);
        System.out.println("a.compareTo(c)=" + a.compareTo(c));

        a = new Field(111);
        System.out.println("Attr.javaT=" + a.getJavaType() + ", isNumeric=" + a.isNumeric () + ", double=" + a.getDouble() + ", toString=" + a);
        a = new Field(3.9415926);
        System.out.println("Attr.javaT=" + a.getJavaType() + ", isNumeric=" + a.isNumeric () + ", double=" + a.getDouble() + ", toString=" + a);
        System.out.println("Attr.javaT=" + a.getJavaType() + ", isNumeric=" + a.isNumeric () + ", int=" + a.getInt() + ", toString=" + a);

        a = new Field("Hello World!");
        c = (Field)a.clone();
        Field b = new Field("HEllo World!");
        System.out.println("a.equals(c)=" + a.equals(c) + " (True)");
        System.out.println("a.equals(b)=" + a.equals(b) + " (False)");

        System.out.println("b.compareTo(a)=" + b.compareTo(a));
        System.out.println("a.compareTo(c)+" + a.compareTo(c));

        byte[] ba = {111, 0, 7, 'Z', '"'};
        Field d = new Field(ba);
        System.out.println("d.javaTypName=" + d.getShortJavaTypeName ());
    }
        /**
         * @exclude
         */
        public void setContexts(String[] contexts) {
                this.contexts=contexts;
        }

        /**
         * @exclude
         */
        public String[] getContexts() {
                return contexts;
        }





     Object value;     /*data value of this field*/
     int precision = 0; /* precision or width (byte-count) of data */
     /**
      * Void.TYPE in the null state, Boolean.TYPE for booleans, and a wrapper or reference class
      * otherwise; setJavaType can override it.
      */
     Class javaType; /*type of the data field*/
     Class componentJavaType; /* for array types, the type of the component object */
     int sqlType = 0; /* JDBC SQL type */
     String name; /*name of attribute*/
     String displayName; /* possible name to be displayed */
     boolean isKey = false;	/* is primary key / join column */
     /**
      * Set to true only by the no-argument constructor and setNull; nothing in this class resets
      * it to false.
      */
     boolean isNull = false;
     boolean isLabel = false;  /* should the attribute text be used as label on map?*/

     /**
      * Carried along but left out of equals and hashCode, and shared with clones.
      */
     String[] contexts=null;


}
