/*
 * Turns formula text into a tree of Constant, ArrayCons, Call and Variable nodes, then wraps the
 * root in a Formula that can be validated against a type mask and computed. parse resets the
 * per-parse fields, and the recursive descent methods parseExpr, parseBinary, parseUnary and
 * parsePrimary read the text through accept and expect. Every operator and function name is looked
 * up in the class table filled by the constructor. A syntax error adds a message to mErrors and
 * throws ParseException up to parse, which then returns a Formula with no root. Variables live in
 * mVariables, which parse clears unless sharing is on.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPFunctionsListToRegister;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.log.Logger;

/**
 * The formula parser, recursive descent. The language is C-like: numbers (3.14e2, 57L), strings
 * in "" or '', null, variables (a, a.b, $g.a), calls f(a, b) (names ignore case), arrays {a, b},
 * x[i], unary - and !, * / %, + -, &lt; &gt; &lt;= &gt;=, == !=, &amp;&amp;, ||, c ? a : b (lowest).
 * Every operator and function is an FPFunction of the registered lists, found by its name; each
 * call gets its own instance.
 */
public class Parser implements FPParser
{
    // binary operators by precedence, lowest first
    private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<=", ">=", "<", ">" },
                                               { "+", "-" }, { "*", "/", "%" } };

    /**
     * Filled only by the constructor; when two registered classes share a lower-case name, the
     * later one replaces the earlier.
     */
    private final Hashtable mFunctions = new Hashtable(); // lower-case name -> Class
    /**
     * Every variable known to the parser, by name; a formula that names an existing entry gets
     * that same Variable object.
     */
    private final LinkedHashMap<String, Variable> mVariables = new LinkedHashMap<String, Variable>();
    /**
     * Holds the errors of the latest parse only, because parse clears it first.
     */
    private final Vector mErrors = new Vector();
    /**
     * When false, parse clears mVariables, so the same name in two formulas gives two separate
     * Variable objects; when true, they share one object and one value.
     */
    private boolean mShareVariables;
    private boolean mRemoveDollar;

    // state of the parse under way
    private String mText;
    /**
     * Index of the next unread char in mText; accept and skipBlanks move it forward, and error
     * messages report it.
     */
    private int mPos;
    /**
     * Only the variables this formula names, in the order they first appear; it becomes the
     * variable list of the returned Formula.
     */
    private LinkedHashMap<String, Variable> mUsed;

    /**
     * Each class is instantiated once through its no-argument constructor just to read its name,
     * and the Class is stored. A class that cannot be created or cast is logged and skipped, and
     * the other classes are still registered.
     */
    public Parser(FPFunctionsListToRegister[] lists)
    {
        for (int i = 0; i < lists.length; i++) {
            Class[] classes = lists[i].getClasses();
            for (int j = 0; j < classes.length; j++) {
                try {
                    FPFunction f = (FPFunction) classes[j].getDeclaredConstructor().newInstance();
                    mFunctions.put(f.getName().toLowerCase(), classes[j]);
                } catch (Exception ex) {
                    Logger.log(this, "Cannot register formula function " + classes[j] + ": " + ex, 5);
                }
            }
        }
    }

    /**
     * Creates and stores the variable the first time a name is seen; later calls return the same
     * object.
     */
    public FPVariable getOrCreateVariable(final String name)
    {
        Variable v = mVariables.get(name);
        if (v == null) {
            v = new Variable(name);
            mVariables.put(name, v);
        }
        return v;
    }

    public FPVariable[] getVariables()
    {
        return mVariables.values().toArray(new FPVariable[0]);
    }

    public void clearVariables()
    {
        mVariables.clear();
    }

    /**
     * Variable instances are stored as they are, so they stay shared with the caller. Other
     * FPVariable implementations are copied into a new Variable with the same name and value.
     * Either way, the entry replaces any variable already stored under that name.
     */
    public void addVariables(FPVariable[] vars)
    {
        for (int i = 0; i < vars.length; i++) {
            Variable v = (vars[i] instanceof Variable) ? (Variable) vars[i] : new Variable(vars[i].getName());
            if (v != vars[i])
                v.setValue(vars[i].getValue());
            mVariables.put(v.getName(), v);
        }
    }

    public String[] getParseErrors()
    {
        return (String[]) mErrors.toArray(new String[mErrors.size()]);
    }

    public void setShareVariablesAmongFormula(boolean share)
    {
        mShareVariables = share;
    }

    public void setRemovePrefixDollarVariableName(boolean remove)
    {
        mRemoveDollar = remove;
    }

    /**
     * Never returns null: a formula that failed to parse is invalid and computes to null.
     */
    public FPParsedFormula parse(final String formula)
    {
        // Has to run before any variable is looked up, because parsePrimary calls
        // getOrCreateVariable.
        if (!mShareVariables)
            clearVariables();
        mErrors.clear();
        // Null text is parsed as empty, which fails with "unexpected end of formula" and yields an
        // invalid Formula rather than an exception.
        mText = (formula == null) ? "" : formula;
        mPos = 0;
        mUsed = new LinkedHashMap<String, Variable>();
        Node root = null;
        try {
            root = parseExpr();
            // Catches text left over after a complete expression: in "1 2", parseExpr stops after
            // 1, and the 2 gives "unexpected '2'".
            if (skipBlanks() < mText.length())
                throw error("unexpected '" + mText.charAt(mPos) + "'");
        } catch (ParseException ex) {
            // Any earlier partial tree is dropped; the Formula then validates to false and
            // computes to FPData.NULL.
            root = null;
        }
        return new Formula(root, mUsed.values().toArray(new FPVariable[0]), getParseErrors());
    }

    // --- grammar

    private Node parseExpr()
    {
        // The conditional is the lowest level. The middle branch is a full expression, and the
        // last branch recurses, so "c1 ? 1 : c2 ? 2 : 3" groups as c1 ? 1 : (c2 ? 2 : 3).
        Node cond = parseBinary(0);
        if (!accept("?"))
            return cond;
        Node a = parseExpr();
        expect(":");
        Node b = parseExpr();
        // The conditional becomes a call to whatever function is registered under "?"; without
        // one, every conditional fails as an unknown function.
        return call("?", new Node[] { cond, a, b });
    }

    private Node parseBinary(int level)
    {
        // Past the last row of LEVELS, parsing drops to unary operators, so deeper recursion means
        // tighter binding.
        if (level == LEVELS.length)
            return parseUnary();
        Node left = parseBinary(level + 1);
        for (;;) {
            String op = null;
            // Within a row, the first sign that matches wins. That is why "<=" and ">=" are listed
            // before "<" and ">": otherwise "a <= b" would take "<" and then fail on "= b".
            for (int i = 0; op == null && i < LEVELS[level].length; i++)
                if (accept(LEVELS[level][i]))
                    op = LEVELS[level][i];
            if (op == null)
                return left;
            // The loop makes operators left-associative: "8 - 2 - 1" builds -(-(8, 2), 1), which
            // is 5, and "1 + 2 * 3" builds +(1, *(2, 3)).
            left = call(op, new Node[] { left, parseBinary(level + 1) });
        }
    }

    private Node parseUnary()
    {
        // The operand is parsed by parseUnary itself, so "--a" nests two minus calls, and "-x[i]"
        // negates the indexed value.
        if (accept("-"))
            return call("@U-MINUS", new Node[] { parseUnary() });
        // A "!" directly followed by "=" is left alone here, so it reaches parsePrimary and is
        // reported as "unexpected '!'".
        if (skipBlanks() < mText.length() && mText.startsWith("!", mPos) && !mText.startsWith("!=", mPos)) {
            mPos++;
            return call("!", new Node[] { parseUnary() });
        }
        Node n = parsePrimary();
        // The loop allows chained indexes: a[1][2] becomes @TKN-INDEX(@TKN-INDEX(a, 1), 2).
        while (accept("["))
        {
            Node index = parseExpr();
            expect("]");
            n = call("@TKN-INDEX", new Node[] { n, index });
        }
        return n;
    }

    private Node parsePrimary()
    {
        // skipBlanks runs first so that c and start point at the first non-blank char.
        if (skipBlanks() >= mText.length())
            throw error("unexpected end of formula");
        char c = mText.charAt(mPos);
        int start = mPos;
        if (accept("(")) {
            Node n = parseExpr();
            expect(")");
            return n;
        }
        if (accept("{"))
            return new ArrayCons(parseList("}"));
        // There are no escape sequences: a string ends at the next quote of the same kind, and all
        // text between the quotes is kept as it is.
        if (c == '"' || c == '\'') {
            int end = mText.indexOf(c, mPos + 1);
            if (end < 0)
                throw error("unterminated string");
            mPos = end + 1;
            return new Constant(FPData.create(mText.substring(start + 1, end)));
        }
        // A number may start with a point only when a digit follows, so ".5" is a number and a
        // lone "." is an error.
        if (Character.isDigit(c) || (c == '.' && mPos + 1 < mText.length() && Character.isDigit(mText.charAt(mPos + 1))))
            return parseNumber();
        if (Character.isLetter(c) || c == '_' || c == '$') {
            mPos++;
            // Dots are part of the name, so a.b.c is one variable name. '$' is allowed only as the
            // first char.
            while (mPos < mText.length() && (Character.isLetterOrDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '_'
                                             || mText.charAt(mPos) == '.'))
                mPos++;
            String name = mText.substring(start, mPos);
            // A name followed by "(" is always a call, checked before the null test, so "null(" is
            // looked up as a function.
            if (accept("("))
                return call(name, parseList(")"));
            if ("null".equalsIgnoreCase(name))
                return new Constant(FPData.NULL);
            // With dollar removal on, "$x" and "x" resolve to the same variable, because the
            // prefix is dropped before the lookup.
            if (mRemoveDollar && name.startsWith("$"))
                name = name.substring(1);
            Variable v = (Variable) getOrCreateVariable(name);
            // Records the variable for this formula even when it came from the shared map.
            mUsed.put(name, v);
            return v;
        }
        throw error("unexpected '" + c + "'");
    }

    private Node parseNumber()
    {
        int start = mPos;
        while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos)))
            mPos++;
        // The digits after the point are optional, so "1." is read as a number.
        if (mPos < mText.length() && mText.charAt(mPos) == '.')
            do mPos++; while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos)));
        if (mPos < mText.length() && Character.toLowerCase(mText.charAt(mPos)) == 'e') {
            int e = mPos++;
            if (mPos < mText.length() && (mText.charAt(mPos) == '+' || mText.charAt(mPos) == '-'))
                mPos++;
            // An "e" with no digits after it, as in "2e" or "2e+", is not an exponent. The
            // position goes back to the "e", which then remains as unparsed text.
            if (mPos >= mText.length() || !Character.isDigit(mText.charAt(mPos)))
                mPos = e; // not an exponent
            while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos)))
                mPos++;
        }
        // For example, "3.14e2" becomes the BigDecimal 3.14E+2, which is 314 and keeps its
        // unscaled digits 314.
        BigDecimal value = new BigDecimal(mText.substring(start, mPos));
        // A trailing L or l, as in 57L, is consumed and has no effect on the value.
        if (mPos < mText.length() && Character.toLowerCase(mText.charAt(mPos)) == 'l')
            mPos++; // long suffix
        return new Constant(FPData.create(value));
    }

    // a comma separated list up to the closing sign
    private Node[] parseList(String close)
    {
        Vector items = new Vector();
        // An immediately closed list gives zero arguments. A trailing comma, as in f(a,), makes
        // parseExpr fail on the close sign.
        if (!accept(close)) {
            do items.addElement(parseExpr()); while (accept(","));
            expect(close);
        }
        return (Node[]) items.toArray(new Node[items.size()]);
    }

    private Node call(String name, Node[] args)
    {
        // Lookup ignores case because names were stored in lower case, so SUM( and sum( reach the
        // same class.
        Class c = (Class) mFunctions.get(name.toLowerCase());
        if (c == null)
            throw error("unknown function '" + name + "'");
        try {
            // Each call site gets a new instance through the class's no-argument constructor; a
            // failure there becomes a parse error.
            return new Call((FPFunction) c.getDeclaredConstructor().newInstance(), args);
        } catch (Exception ex) {
            throw error("cannot create function '" + name + "': " + ex);
        }
    }

    // --- scanning

    private int skipBlanks()
    {
        // Returns the new position so that callers can compare it with the text length in one
        // expression.
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
            mPos++;
        return mPos;
    }

    private boolean accept(String s)
    {
        // Blanks are skipped even when the match fails, so after a failed accept mPos sits on the
        // next non-blank char, which is where error messages point.
        if (skipBlanks() < mText.length() && mText.startsWith(s, mPos)) {
            mPos += s.length();
            return true;
        }
        return false;
    }

    private void expect(String s)
    {
        if (!accept(s))
            throw error("expected '" + s + "'");
    }

    private ParseException error(String msg)
    {
        // For example, "(a+b" fails at expect(")") with the message "expected ')' at position 4 of
        // '(a+b'".
        mErrors.addElement(msg + " at position " + mPos + " of '" + mText + "'");
        // The exception is returned, not thrown, so callers write throw error(...) and the
        // compiler sees that the branch ends.
        return new ParseException();
    }

    /**
     * Carries no message, since the text is already in mErrors. It is unchecked so it can unwind
     * the recursive methods without throws clauses.
     */
    private static class ParseException extends RuntimeException
    {
    }

    // --- the parse tree

    /**
     * A node of the parse tree. A leaf is valid when it can give the expected type.
     */
    abstract static class Node implements FPParameter
    {
        boolean validate(int expected, Vector errors)
        {
            int t = getAllValidReturnTypes();
            // Any overlap between the expected mask and the node's own mask is enough, and
            // FPDT_DONTCARE accepts every node.
            if (expected == FPData.FPDT_DONTCARE || (expected & t) != 0)
                return true;
            errors.add("expected return type is " + FPData.convertTypeToString(expected) + ", but the value gives "
                       + FPData.convertTypeToString(t) + ".");
            return false;
        }
    }

    static class Constant extends Node
    {
        private final FPData mData;

        Constant(FPData data)
        {
            mData = data;
        }

        public int getAllValidReturnTypes()
        {
            return mData.getAllValidReturnTypes();
        }

        public FPData computeValue(FPContext context)
        {
            // Returns the same FPData object on every evaluation.
            return mData;
        }
    }

    static class ArrayCons extends Node
    {
        private final Node[] mItems;

        ArrayCons(Node[] items)
        {
            mItems = items;
        }

        public int getAllValidReturnTypes()
        {
            return FPData.FPDT_ARRAY;
        }

        boolean validate(int expected, Vector errors)
        {
            boolean ok = super.validate(expected, errors);
            // Each item is checked against its own mask, so a leaf item passes whenever that mask
            // is non-zero, and the errors come from nested calls. The &= keeps checking after a
            // failure, so every item's errors are collected.
            for (int i = 0; i < mItems.length; i++)
                ok &= mItems[i].validate(mItems[i].getAllValidReturnTypes(), errors);
            return ok;
        }

        public FPData computeValue(FPContext context)
        {
            Object[] values = new Object[mItems.length];
            for (int i = 0; i < mItems.length; i++)
                values[i] = mItems[i].computeValue(context).getValue();
            return FPData.create(values);
        }
    }

    /**
     * A function or operator applied to its arguments. Each argument is checked against the types
     * it can give itself; the function checks what it needs of them.
     */
    static class Call extends Node
    {
        private final FPFunction mFunction;
        private final Node[] mArgs;

        Call(FPFunction function, Node[] args)
        {
            mFunction = function;
            mArgs = args;
        }

        public int getAllValidReturnTypes()
        {
            return mFunction.getAllValidReturnTypes(mArgs);
        }

        boolean validate(int expected, Vector errors)
        {
            boolean ok = true;
            // Every argument is validated, with no short-circuit, so all argument errors are
            // reported.
            for (int i = 0; i < mArgs.length; i++)
                ok &= mArgs[i].validate(mArgs[i].getAllValidReturnTypes(), errors);
            // The function check comes before "&& ok", so it runs even when an argument already
            // failed.
            return mFunction.validate(mArgs, expected, errors) && ok;
        }

        public FPData computeValue(FPContext context)
        {
            return mFunction.evaluate(context, mArgs);
        }
    }

    static class Formula implements FPParsedFormula
    {
        private final Node mRoot;
        private final FPVariable[] mVariables;
        private final String[] mErrors;

        Formula(Node root, FPVariable[] variables, String[] errors)
        {
            mRoot = root;
            mVariables = variables;
            mErrors = errors;
        }

        public FPVariable[] getVariables()
        {
            return mVariables;
        }

        public boolean validate(FPContext context, int expectedReturnType, Vector errors)
        {
            // A formula that parsed checks its tree. One that failed adds its parse errors to the
            // caller's list and is always invalid.
            if (mRoot != null)
                return mRoot.validate(expectedReturnType, errors);
            for (int i = 0; i < mErrors.length; i++)
                errors.add(mErrors[i]);
            return false;
        }

        public FPData computeValue(FPContext context)
        {
            // A failed parse computes to FPData.NULL instead of throwing.
            return (mRoot == null) ? FPData.NULL : mRoot.computeValue(context);
        }
    }
}
