// Stands in for androidsvg's SVGParseException: thrown by the SVG stand-in when a file cannot be parsed.
package com.caverock.androidsvg;

public class SVGParseException extends Exception {
    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
