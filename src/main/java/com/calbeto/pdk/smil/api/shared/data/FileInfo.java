package com.calbeto.pdk.smil.api.shared.data;

/**
 * Base file information shared by all files
 */
public class FileInfo {

    public FileInfo(boolean isDefault) {
        super();
        // Field initializers run before this call, so isDefault ends up as the argument, not the
        // false given at its declaration.
        initialize(isDefault);
    }

    protected void initialize(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String URL = "";
    public String profile = "";
    public Number bitrate = -1.0;
    public Number height = -1.0;
    public Number width = -1.0;
    /**
     * is this file the default file
     */
    public boolean isDefault = false;

    /**
     * Is the file good?
     */
    public boolean valid = true;

    public String type;

}
