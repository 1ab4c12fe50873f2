/*
 * The decode formula function maps a first value to a result using one of three layouts, chosen by
 * whether the second and third arguments can return arrays. With a key array only, it returns the
 * position of the first matching key. With key and value arrays, it returns the value at that
 * position. Otherwise the arguments after the first are key/value pairs, with a trailing default
 * when the count is even. whichUsageMode and calcValueType cache their results in fields on the
 * first call, so validate, getAllValidReturnTypes and evaluate all use the mode and type worked
 * out for the first argument list seen.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncDecode implements FPFunction
{
  /**
   * Bit flags stored in mUsageMode; HAS_BOTH_ARRAY is the union of the other two.
   */
  private final static int HAS_KEY_ARRAY = 1;
  private final static int HAS_VAL_ARRAY = 2;
  private final static int HAS_BOTH_ARRAY = 3;

   // cached return type, 32 means not yet calculated
  private int mValueType = FPData.FPDT_UNKNOWN;

  /**
   * Cached usage mode: -1 until whichUsageMode first runs, then 0 for the pair layout or a
   * combination of the flags above.
   */
  private int mUsageMode = -1;

  // --
  public String getName()
  {
    return "decode";
  }

  // --
  public int getAllValidReturnTypes( FPParameter[] args )
  {    
    return calcValueType( args );
  }
  
  // --
  private static int getValueType( int initDataType, int t1, int t2 )
  {
    int dataType=initDataType;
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
    else if( (t1&FPData.FPDT_STRING)!= 0 && (t2&FPData.FPDT_STRING) != 0 )
    {
      dataType = FPData.FPDT_STRING;
    }
    return dataType;
  }

  // auto-retrieve the return type.
  private int calcValueType(FPParameter[] params)
  {
    // The result type follows the default argument when one exists, e.g. decode(x,'a',1,'b',2,0)
    // has six arguments, so its type is that of the last one; with an odd count there is no
    // default and every type is reported.
    if( mValueType == FPData.FPDT_UNKNOWN )
    {
      // calculate the return type.
      int mode = whichUsageMode( params );
      if( mode == HAS_KEY_ARRAY )
      {
        // key array only: the result is the matching index
        mValueType = FPData.FPDT_NUMERIC;
      }
      else
      if( mode == HAS_BOTH_ARRAY )
      {
        // With key and value arrays the fourth argument is the default, so its type becomes the
        // result type.
        if( params.length == 4 )
        {
          int t2 = params[3].getAllValidReturnTypes();
          mValueType = t2;
        }
        else
        {
          mValueType = FPData.FPDT_ALL;
        }
      }
      else
      if( params.length >= 3 )
      {
        int count = params.length;
        if( count%2 == 0 )
        {
          // 2,4,6,8
          int t2 = params[params.length-1].getAllValidReturnTypes();
          mValueType = t2;
        }
        else
        {
          mValueType = FPData.FPDT_ALL;
        }
      }
      else
      {
        mValueType = FPData.FPDT_ALL;
      }
    }
    return mValueType;
  }


  //
  // --
  private int whichUsageMode(FPParameter[] params)
  {
    if( mUsageMode < 0 )
    {
      mUsageMode = 0;
      // The layout is detected from declared types, not values: the second argument must be able
      // to return an array, and the third only counts as a value array once the second does.
      if( params.length >= 2 )
      {
        if( (params[1].getAllValidReturnTypes() & FPData.FPDT_ARRAY)!=0  )
        {
          // from #2 parameter is an array
          mUsageMode = HAS_KEY_ARRAY;
          if( params.length >= 3 && 
              (params[2].getAllValidReturnTypes() & FPData.FPDT_ARRAY)!=0)
          {
            // both #2, #3 are both array
            mUsageMode |= HAS_VAL_ARRAY;
          }
        }
      }
    }
    return mUsageMode;
  }

  public boolean validate( FPParameter[] params, 
                           int expectedRType,
                           Vector errors )
  {      
    int mode = whichUsageMode( params );
    String cname = "'"+getName()+"'";   
    // Allowed counts per layout: key and value arrays take 3 or 4 (the fourth is the default), a
    // key array takes 2 or 3 (the third is the default), and pairs need at least 3.
    if( mode == HAS_BOTH_ARRAY )
    {
      if( params.length!=3 && params.length!=4)
      {
        errors.add( cname+": has "+params.length+" arguments, expected 3 or 4." );      
        return false;
      }
      
    }
    else
    if( mode == HAS_KEY_ARRAY )
    {
      if( params.length!=2 && params.length!=3)
      {
        errors.add( cname+": has "+params.length+" arguments, expected 2 or 3." );      
        return false;
      }
    }
    else
    {
      if( params.length < 3 )
      {
        errors.add( cname+": has "+params.length+" arguments, expected to be >= 3." );      
        return false;
      }
    }
    // check the type
    calcValueType( params );
    // mValueType was filled by calcValueType just above, so the check uses the cached result type.
    if( (expectedRType & mValueType) == 0 )
    {
      errors.add( cname+": expected return type is "+FPData.convertTypeToString(expectedRType)+
                  ", must be "+FPData.convertTypeToString(mValueType)+"." );            
      return false;
    }
    
    return true;
  }

  // -
  public FPData evaluate( FPContext context, FPParameter[] params )
  {
    FPData  result;
    int      findex=-1;

    int mode = whichUsageMode( params);
    FPData  data1 = params[0].computeValue( context );
    result = FPData.NULL;

    // get default value
    if( mode == HAS_BOTH_ARRAY )
    {      
      if( params.length == 4 )
        result = params[3].computeValue(context);
    }
    else
    if( mode == HAS_KEY_ARRAY )
    {
      if( params.length == 3 )
        result = params[2].computeValue(context);
    }
    else
    {
      // Pair layout: an even count of at least 4 ends with a default, e.g. decode(x,'a',1,0)
      // defaults to 0.
      if( (params.length % 2) == 0 && params.length >= 4 )
        result = params[params.length-1].computeValue(context);
    }
    // The default is computed before this check, so a null first value returns the default, or
    // FPData.NULL when the layout has none.
    if( data1.isNull() )
    {
      return result;
    }
    Object    value = data1.getValue();
    if( (mode & HAS_KEY_ARRAY) != 0 )
    {
      // by arrays
      FPData keyData = params[1].computeValue( context );
      int  keyLength = keyData.getArrayLength();
      
      for( int i=0; i<keyLength; i++ )
      {
        Object keyValue = keyData.getValue( i );
        // Matching uses equals on the raw value objects and the first match wins; a key only
        // matches when that class's own equals accepts it, e.g. a String key never equals a value
        // of another class.
        if( value.equals(keyValue) )
        {
          findex = i;
          break;
        }
      }
      
      if( mode == HAS_BOTH_ARRAY )
      {
        // pick the value at the matching index, otherwise keep the default
        FPData data2 = params[2].computeValue( context );
        // A match whose index lies beyond a shorter value array keeps the default rather than
        // failing.
        if( findex>=0 && findex < data2.getArrayLength() )
        {
          result = data2.getValueAsFPData(findex);
        }       
      }
      else
      {
        // return the matching index, otherwise keep the default
        if( findex >= 0 )
          result = FPData.create( new BigDecimal(findex) );
      }
    }
    else
    {
      // We need to exclude the last argument, because, in this case
      // the last argument can only be the default value.
      int paramLng = params.length;
      // With an even count the last argument is the default, so dropping it leaves whole pairs:
      // for six arguments paramLng becomes 5, keys are read at 1 and 3, and values at 2 and 4.
      if( (paramLng %2) == 0 )      
        paramLng--;

      for( int i=1; i<paramLng; i+=2 )
      {
        FPData keyData = params[i].computeValue( context );
        // Null keys are skipped, so they never match anything.
        if( !keyData.isNull() )
        {
          Object keyValue = keyData.getValue();
          if( value.equals(keyValue) )
          {
            result = params[i+1].computeValue(context);
            break;
          }
        }
      }            
    }        
    return result;
  }
}
