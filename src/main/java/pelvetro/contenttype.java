/*
 * The tags that content.getType returns to say what kind of item it is.
 */
package pelvetro;

public enum contenttype{
	INSTANCE, CLASS, ARRAY, STRING, ENUM, CLASSDESC, BLOCKDATA, EXCEPTIONSTATE 
}
