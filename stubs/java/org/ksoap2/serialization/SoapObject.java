/*
 * Stand-in for org.ksoap2.serialization.SoapObject (SOAP client library).
 * Own code written from this app's caller (net/WebServiceHelper): a named element in a namespace
 * with ordered named properties. As a request it is the method element with one child per
 * property; as a reply it is the Body's first element, each child's text kept as a String.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The first property of that name; in a reply, the named child's text. */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("no property " + name + " in " + this.name);
        }
        return propertyValues.get(i);
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    int getPropertyCount() {
        return propertyNames.size();
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    Object getPropertyValue(int index) {
        return propertyValues.get(index);
    }
}
