/*
 * Wraps an Integer array and reads the button id at index 7 and the click id at index 8, so the
 * array needs at least nine non-null elements.
 */
package com.brilevex.divingphotopro.app;

public class Command {

    Integer[] commandArray;

    public Command(Integer[] commandArray) {
        this.commandArray = commandArray;

    }
    public static int ONE_PRESS = 0;
    public static int TWO_PRESS = 1;
    public static int THREE_PRESS = 2;

    public  int getButtonId (){
        return commandArray[7] ;
    }

    public  int getClickId (){
        return commandArray[8] ;
    }


}
