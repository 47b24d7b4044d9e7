/*
 * The two kinds of class descriptor: a normal class or a proxy class.
 */
package pelvetro;

public enum classdesctype{
	NORMALCLASS, PROXYCLASS
}
