/*
 * Event payload built by MessageBus.send. The private constructor forces creation through
 * create(). Fields start as empty strings, null data and zero numbers, and only name, message,
 * data and tag can be set. category, source, code and timestamp have no accessors here, so they
 * keep their defaults.
 */
package com.cydarex.qkliveInteract.event;

public class EventMessage {

    private String eventName = "";

    private String category = "";

    private String source = "";


    private String message = "";

    private Object data = null;

    private int code = 0;


    private String tag = "";
    
    private long timestamp = 0;

    private EventMessage()
    {
        
    }
    
    /**
     * The name has a setter but no getter in this class; MessageBus also passes the name
     * separately to EventBus.
     */
    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    public static EventMessage create()
    {
        return new EventMessage();
    }
    
    
}
