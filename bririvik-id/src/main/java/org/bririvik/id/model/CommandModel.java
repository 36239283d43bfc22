/*
 * Message tagged COMMAND_TYPE carrying a command string; NONE, STOP, START and KEEP name its
 * values, and getCommand returns null until one is assigned.
 */
package org.bririvik.id.model;

public class CommandModel extends ConcurrentModel {
    public static final String NONE = "NONE";
    public static final String STOP = "STOP";
    public static final String START = "START";
    public static final String KEEP = "KEEP";
    private  String command ;

    public String getCommand() {
        return command;
    }

    public CommandModel(){
        this.type = COMMAND_TYPE;
    }
}
