package pelvetro;

/**
 * The base of the items read from the stream: their type, their handle and whether they were
 * written as the exception of a TC_EXCEPTION.
 */
public abstract class contentbase implements content {
	
	protected contenttype type;
	protected int handle;
	protected boolean isExceptionObject;
	
	public contentbase(contenttype type)
	{
		this.type = type;
	}
	
	@Override
	public contenttype getType() {
		return type;
	}
	
	@Override
	public int getHandle() {
		return handle;
	}
	
	/**
	 * Items with no rule of their own are always consistent.
	 */
	@Override
	public void validate() throws ValidityException {
	}
	
	@Override
	public boolean isExceptionObject() {
		return isExceptionObject;
	}
	
	@Override
	public void setIsExceptionObject(boolean b) {
		isExceptionObject = b;
	}
}
