/**
 * The interface to notify the result of the conversion
 * of a byte array to json.
 */
public interface IConversionResults {
    
    /**
     * Invoked by the converter when an exception
     * has occurred during the loading of the input file.
     */
    public void loadingInputFileError();

    /**
     * Invoked by the converter at the end of a conversion
     * with the resulting string or an exception.
     * @param json The string produced at the end of the conversion.
     * @param loaded The content loaded to be converted (for debugging only).
     */
    public void completed(String json, String loaded);

}
