/*
 * Keeps two in-memory tables keyed by address. In one, the mere presence of an entry marks the
 * address valid; the other holds a press count per invalid address. Repeated calls overwrite the
 * earlier entry.
 */
package com.brilevex.divingphotopro.app;

import java.util.HashMap;

public class TagId {
    public static String SHARED_PREFERENCES_NAME="tagid";

    HashMap<String,Integer> validTag;
    HashMap<String,Integer> invalidTag;

    public TagId() {
        validTag=new HashMap<>();
        invalidTag=new HashMap<>();

    }
   public void addValidTagId(String address){
       validTag.put( address , 0  ) ;
    }

    public void setInvalidTagId(String address,int pressNum){
        invalidTag.put( address , pressNum  ) ;
    }

    public boolean isValid( String address){
        return     ( validTag.get(address)!=null   )   ;

    }
    public int  getInvalidCount(String address){
        Integer n=        invalidTag.get(address)  ;
        // -1 marks an address with no recorded count, kept distinct from a stored 0.
        if (n==null){return -1;}
        else{ return n;
        }
    }


}
