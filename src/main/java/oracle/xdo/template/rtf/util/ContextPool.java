package oracle.xdo.template.rtf.util;

import oracle.xdo.common.util.ContextCache;

/**
 * The pool of contexts the template code keeps by key and type (15: the XLIFF properties); it is
 * the ContextCache pool.
 */
public class ContextPool extends ContextCache
{
}
