/*
 * Returns through the FPFunctionsListToRegister interface the function classes this package
 * offers. getClasses builds a new array on each call, so changing the returned array does not
 * change what later callers receive.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPFunctionsListToRegister;

public class Registrator implements FPFunctionsListToRegister
{
    public Class[] getClasses()
    {
        // The entries are Class objects, not instances. A function class that is not listed here
        // is never returned by getClasses, so a new function class has to be added to this array.
        return new Class[]{
          FuncAbs.class,
          FuncAdd.class,
          FuncAIndex.class,
          FuncAnd.class,
          FuncAndOp.class,
          FuncAvg.class,
          FuncBang.class,
          FuncCeiling.class,
          FuncConcat.class,
          FuncDate.class,
          FuncDecode.class,
          FuncDivide.class,
          FuncDoPLSQL.class,
          FuncEqual.class,
          FuncFloor.class,
          FuncFormatDate.class,
          FuncFormatNumber.class,
          FuncGEQ.class,
          FuncGT.class,
          FuncIF.class,
          FuncIfOp.class,
          FuncInStr.class,
          FuncLE.class,
          FuncLength.class,
          FuncLEQ.class,
          FuncLTrim.class,
          FuncMax.class,
          FuncMin.class,
          FuncMod.class,
          FuncMult.class,
          FuncNot.class,  
          FuncNotEqual.class,
          FuncNumber.class,
          FuncNVL.class,
          FuncOr.class,
          FuncOrOp.class,
          FuncReplace.class,
          FuncRound.class,
          FuncRTrim.class,
          FuncString.class,
          FuncSubString.class,
          FuncSubtract.class,
          FuncSum.class,
          FuncSysdate.class,
          FuncToLowerCase.class,
          FuncToUpperCase.class,
          FuncTrim.class,
          FuncUMinus.class
        };
    }
}
