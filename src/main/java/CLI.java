import io.FileWorker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javafx.application.Application;

/**
 * An executable program that runs both
 * the GUI and the converter in command line mode.
 */
public class CLI implements IConversionResults {

    /**
     * The command line options to be set in the program.
     */
    private static class Option {

        /** The abbreviation to use in order to set this property in the execution of the program */
        String abbr;

        /** What this property is for. */
        String about;

        /**
         * Creates an option with only an abbreviation name.
         * @param abbr The name of the option.
         */
        public Option(String abbr) {
            this.abbr = abbr;
            this.about = null;
        }

        /**
         * Creates an option with a name and a description.
         * @param abbr The name of the option.
         * @param about What this property is for.
         */
        public Option(String abbr, String about) {
            this.abbr = abbr;
            this.about = about;
        }

        @Override
        public String toString() {
            return abbr +"\t"+ about;
        }

        /**
         * Hashing and equality use only abbr, so a bare Option built from an argument matches a
         * registered one.
         */
        @Override
        public int hashCode() {
            return abbr.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Option other = (Option) obj;
            return abbr.equals(other.abbr);
        }

    }

    /**
     * The options mapped with the runnables to be executed at runtime,
     * during the execution of the program, if the option itself was set.
     */
    private static HashMap<Option, Runnable> options = new HashMap();
    static {
        // The extra tab keeps the short "-?" aligned with the other entries in the help text.
        options.put(new Option("-?", "\tPrint this help message."), () -> help());
        options.put(new Option("-help", "Print this help message."), () -> help());
        options.put(new Option("-print", "Prints the resulting json to the console."), () -> setPrintJSON());
        // printJSON has no initializer of its own, so this assignment is not overwritten later in
        // static initialization.
        printJSON = false;
    }

    /**
     * Prints the help message to the console.
     */
    private static void help() {
        System.out.println("\nUsage:\n"
                + "    java ... -jar JOU_Deserializer.jar [-options] [args...]\n"
                + "\n"
                + "...:\n"
                + "    When running the app in the JVM 11, the following VM arguments may be required:\n"
                + "        --module-path libs\\javafx-sdk-11.0.2\\lib --add-modules=javafx.controls\n"
                + "\n"
                + "-options:\n"+ printOptions() +"\n"
                + "args...:\n"
                + "    Input and output file. Output file need not be specified, if options contains -print.\n"
                + "\n"
                + "Note: if no options and arguments are specified, the GUI is created.\n"
                + "\n"
                + "Example:\n"
                + "    CLI: java -jar JOU_Deserializer.jar -print input.data output.json\n"
                + "    GUI: java -jar JOU_Deserializer.jar\n");
    }

    /**
     * Whether to print the generated json to the console.
     */
    private static boolean printJSON;

    /**
     * To set whether to print the generated json to the console.
     */
    private static void setPrintJSON() {
        printJSON = true;
    }

    /**
     * Formats the options to be printed in the console.
     * @return The options to be printed.
     */
    private static String printOptions() {
        String result = "";
        // HashMap has no defined iteration order, so the options may be listed in any order.
        for (final Option option : options.keySet()) {
            result += "    "+ option +"\n";
        }
        return result;
    }

    /**
     * The file to which save the generated json, if any.
     */
    private static File outputFile;

    /**
     * A method starting the program and the
     * process of conversion.
     * @param args The arguments given to the executable.
     */
    public static void main(String[] args) {

        // With no arguments the GUI starts and no command line parsing happens.
        if (args.length == 0) {
            Application.launch(Window.class, args);
            return;
        }

        String input = null, output = null;
        // Options run in the order given. The first argument that is not a known option is the
        // input, and the one after it is the output. Any arguments after those two are ignored, so
        // -print only counts when it comes before the input.
        for (int i = 0; i < args.length; i++) {
            // The lookup key has no description. That still works because Option equality and
            // hashing use only the abbreviation.
            final Option o = new Option(args[i]);
            if (options.containsKey(o)) {
                options.get(o).run();
            } else {
                input = args[i];
                if (i != args.length -1) {
                    output = args[i + 1];
                } else {
                    // An input with no output after it is accepted only if -print was already
                    // given. The output then goes to the console.
                    if (!printJSON) {
                        errorMessage("output not defined");
                        return;
                    }
                }
                break;
            }
        }

        // This is reached when only options were given, for example -help. Their runnables have
        // already run.
        if (input == null)
            return;
        
        final File inputFile = new File(input);
        if (!inputFile.exists()) {
            errorMessage("the input file does not exist");
            return;
        }
        // A null output file makes saveJson print the result instead of writing it.
        outputFile = output == null ? null : new File(output);
        final Converter thread = new Converter(new CLI());
        thread.start();
        thread.setInput(inputFile, null);

        try { 
            // This gives the converter one second to take the queued input before end() posts its
            // own empty input.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            errorMessage("interrupted sleep of the main thread");
        }
        // end() clears the active flag, so the converter leaves its loop once it has handled the
        // current item.
        thread.end();
        try {
            // Joining makes sure completed() has finished printing or saving before main returns.
            thread.join();
        } catch (InterruptedException e) {
            errorMessage("while waiting for the converter thread");
        }

    }

    /**
     * Prints an error message to the standard output.
     * @param message The error message to be printed.
     */
     private static void errorMessage(String message) {
        System.out.println("\nERROR: "+ message.toUpperCase() +"!\n");
    }

    @Override
    public void loadingInputFileError() {
        errorMessage("there was an error loading the file");
    }

    @Override
    public void completed(String json, String loaded) {
        // A null json means deserialization failed. The raw loaded content is then saved or
        // printed in its place, if there is any.
        if (json != null) {
            System.out.println("Deserialization completed.");
            saveJson(json);
        } else {
            errorMessage("an error occurred while deserializing");
            if (loaded != null) {
                System.out.println("The following actions (print, save) will work with "
                                 + "the extracted content of the file.");
                saveJson(loaded);
            } else {
                System.out.println("The content read from the file is null.");
            }
        }
    }

    /**
     * Saves a string to the output file, or prints it
     * to the console if no output file is set.
     * @param json The string to be saved on the output file.
     */
    private void saveJson(String json) {
        // outputFile is set in main before the converter starts.
        if (outputFile != null) {
            try {
                FileWorker.saveJson(outputFile, json);
                System.out.println("The JSON file was saved correctly.");
            } catch (IOException e) {
                errorMessage("there was an error saving the JSON file.");
            }
        } else {
            //              print the json
            System.out.println(json);
        }
    }
}
