/*
 * Substitutes text inside a source string through StringUtil.replaceString, taking source, search
 * and replacement strings. validate requires exactly three string-capable arguments and a string
 * expected type. Nulls are handled per argument: a null source gives a null string, a null search
 * returns the source unchanged, and a null replacement counts as empty.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.lang.StringUtil;

public class FuncReplace implements FPFunction
{
    public String getName()
    {
        return "replace";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // string
        return FPData.FPDT_STRING;
    }

    public boolean validate(  FPParameter []   params
                            , int expectedType 
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";
        
        if (params.length != 3)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 3." );
            return false;
        }
        
        if ( ( expectedType & 
               FPData.FPDT_STRING) == 0 )
        {
            errors.add( cname + ": expected return type is set to " + 
                        FPData.convertTypeToString( expectedType ) + 
                        ", must be a string." );
            return false;
        }
    
        int t1 = params[0].getAllValidReturnTypes();
        int t2 = params[1].getAllValidReturnTypes();
        int t3 = params[2].getAllValidReturnTypes();
    
        if ((t1 & FPData.FPDT_STRING) == 0 )
        {
            errors.add( cname + ": first argument type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", expected a string type." );
            return false;
        }
        
        if ((t2 & FPData.FPDT_STRING) == 0 )
        {
            errors.add( cname + ": second argument type is " + 
                        FPData.convertTypeToString( t2 ) + 
                        ", expected a string type." );
            return false;
        }
        
        if ((t3 & FPData.FPDT_STRING) == 0 )
        {
            errors.add( cname + ": third argument type is " + 
                        FPData.convertTypeToString( t3 ) + 
                        ", expected a string type." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        FPData rv = FPData.NULL_STRING;
        // All three arguments are computed before any null check, so each expression runs even
        // when the result ends up null or unchanged.
        FPData d1 = params[0].computeValue( ctx );
        FPData d2 = params[1].computeValue( ctx );
        FPData d3 = params[2].computeValue( ctx );
        
        if ( d1.isNull())
        {
            return rv;
        }

        if ( d2.isNull())
        {
            // The source FPData object itself is returned rather than a new value.
            return d1;
        }
        
        String s1 = d1.getValueAsString();
        String s2 = d2.getValueAsString();
        // With this empty default, a null third argument passes "" to replaceString as the
        // replacement.
        String s3 = "";
        if ( !d3.isNull() )
        {
            s3 = d3.getValueAsString();
        }
        
        String result = StringUtil.replaceString(s1,s2,s3);
        rv = FPData.create( result );
        
        return rv;
    }
}
