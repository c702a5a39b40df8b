package com.fenvatix.patiread.db.base;

/**
 * Scheme prefix used when building content URIs.
 */
public interface DbBaseDB
{
	
    /**
     * 方案<code>"content://"</code>
     */
    String SCHEME = "content://";
}
