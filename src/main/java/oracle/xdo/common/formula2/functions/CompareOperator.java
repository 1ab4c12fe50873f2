/*
 * Shared base for the formula engine's two-argument comparison functions: subclasses supply only
 * getName, and evaluate reads that operator text to decide which test to apply. validate checks
 * for exactly two arguments, that a boolean result is acceptable, that neither argument can return
 * an array and that the two argument type masks overlap. At evaluation both arguments are
 * computed. compare then uses getValueType to pick a common value type from their runtime types,
 * and returns -1, 0 or 1, or -2 when either value is null. evaluate turns that into a boolean, or
 * a null boolean for -2.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/*
  Abstract class for binary comparison operator functions like
  '<', '>', '>=', '<='.
*/

public abstract class CompareOperator  implements FPFunction
{
  /**
   * Fixed result mask reported by getAllValidReturnTypes for any arguments, so a comparison always
   * claims a boolean result.
   */
  static final int RETURN_TYPE = FPData.FPDT_BOOLEAN;
  
  //
  // -- just return 'boolean'
  // 
  public int getAllValidReturnTypes( FPParameter[] args )
  {
    return RETURN_TYPE;
  }
  
  //
  // -- it is valid if it has two non-array arguments with the intersection of their
  // -- return types non-zero and the return type includes that of 'boolean'
  //
  public boolean validate( FPParameter[] args, 
                           int expectedReturnType, 
                           Vector errors )
     throws XDORuntimeException
  {
    String cname = "'"+getName()+"'";   

    if( args.length != 2 )
    {      
      errors.add( cname+": has "+args.length+" arguments, expected 2." );      
      return false;
    }      
    if( (expectedReturnType & FPData.FPDT_BOOLEAN) == 0 )
    {       
      errors.add( cname+": expected return type is "+FPData.convertTypeToString(expectedReturnType)+
                  ", must be boolean." );      
      return false;
    }

    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();      
    if( (t1&FPData.FPDT_ARRAY) != 0 || (t2&FPData.FPDT_ARRAY) != 0 )
    {
      errors.add( cname+": both arguments types ("+FPData.convertTypeToString(t1)+
                  ", "+FPData.convertTypeToString(t2)+
                  ") must not be an array." );      
      return false;
    }

    // the argument types only need to overlap
    if( t1==t2) return true;
    // Identical masks have already passed above; otherwise a single shared bit is enough, e.g. an
    // argument that may be numeric or string against a string-only argument passes, but
    // numeric-only against string-only is rejected.
    if( (t1&t2)==0 )
    {
      errors.add( cname+": the two argument types ("+FPData.convertTypeToString(t1)+
                  ", "+FPData.convertTypeToString(t2)+
                  ") must intersect." );
      return false;
    }

    return true;
  }


  // --
  private static int getValueType( int t1, int t2 )
  {
    // in most cases, we can compare as strings, let's start from there
    // if inputs are dates, booleans or numeric, we will compare them as numbers. 
    int dataType=FPData.FPDT_STRING;
    // Picks the common type in priority order boolean, time, numeric, string; when only one side
    // is unknown it takes the other side's type. Mixed numeric, boolean and time pairs compare as
    // numbers, e.g. a date against a number gives numeric. A string-only side against a
    // numeric-only side matches no branch and keeps the string default.
    if( t1 == t2 && t1==FPData.FPDT_DONTCARE)
      return dataType;

    // if one of them is Null ('0'), then the result is determined by the 
    // data of another
    if( t1 == FPData.FPDT_DONTCARE )
        t1 = t2;
    else if( t2==FPData.FPDT_DONTCARE )
        t2 = t1;
        
    if( (t1&FPData.FPDT_BOOLEAN)!= 0 && (t2&FPData.FPDT_BOOLEAN) != 0 )
    {
      dataType = FPData.FPDT_BOOLEAN;
    }
    else if( (t1&FPData.FPDT_TIME) != 0 && (t2&FPData.FPDT_TIME) != 0 )
    {
      dataType = FPData.FPDT_TIME;
    }
    else if( (t1&(FPData.FPDT_NUMERIC|FPData.FPDT_BOOLEAN|FPData.FPDT_TIME))!=0 && (t2&(FPData.FPDT_NUMERIC|FPData.FPDT_BOOLEAN|FPData.FPDT_TIME))!=0 )
    {
      dataType = FPData.FPDT_NUMERIC;
    }    
    else if( (t1&FPData.FPDT_STRING)!=0 && (t2&FPData.FPDT_STRING)!=0 )
    {
      dataType = FPData.FPDT_STRING;
    }
    
    return dataType;
  }

  // --
  public static int compare( FPData first,
                             FPData second )
  {
    // Null on either side yields the -2 sentinel, which evaluate maps to a null boolean rather
    // than to true or false.
    if( first.isNull() || second.isNull() )
    {
      return -2;
    }
    int t1 = first.getType();
    int t2 = second.getType();    
    
    int dataType = getValueType(t1,t2);

    int comp;
    // Numeric, time and boolean values are ordered through their BigDecimal form;
    // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal.
    if( (dataType&FPData.FPDT_NUMERIC)!=0 ||
        (dataType&FPData.FPDT_TIME)!=0 ||
        (dataType&FPData.FPDT_BOOLEAN)!=0 )
    {     
      BigDecimal v1 = first.getValueAsBigDecimal();
      BigDecimal v2 = second.getValueAsBigDecimal();
      boolean result=false;
      comp = v1.compareTo( v2 );      
    }
    else
    {
      String v1 = first.getValueAsString();
      String v2 = second.getValueAsString();
    
      // Strings compare lexicographically by UTF-16 code unit and are case-sensitive; signum keeps
      // the result in -1..1 so it can never collide with the -2 null sentinel.
      comp = Integer.signum( v1.compareTo( v2 ) ); // -2 means null
    }
    return comp;
  }

  /* -- */
  public FPData evaluate( FPContext context, FPParameter[] args )
  {
    FPData data;
    String op = getName();
    // The first character chooses the direction and a two-character name adds equality, so '<='
    // tests comp<=0 while '<' tests comp<0. '=' and '!' only match in their two-character forms,
    // and any other name leaves the result false.
    char c1 = op.charAt(0);
    boolean isEqual = (op.length()==2);

    FPData first  = args[0].computeValue(context);
    FPData second = args[1].computeValue(context);

    int comp = compare(first, second);
    if( comp == -2 )
      return FPData.NULL_BOOL;
    boolean result=false;
    if( c1 == '<' )
    {
      if( isEqual )
        result = (comp<=0);
      else
        result = (comp<0);
    }
    else if( c1 == '>' )
    {
      if( isEqual )
        result = (comp>=0);
      else
        result = (comp>0);
    }
    else if( c1 == '=' && isEqual )
    {
      result = (comp==0);
    }
    else if( c1=='!' && isEqual )
    {
      result = (comp!=0);
    }
    data = FPData.create( Boolean.valueOf(result) );    
    
    return data;
  }
}
