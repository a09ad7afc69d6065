package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for {@link Logger} implementations that carry a name.
 * 
 * 
 */
abstract class NamedLoggerBase implements Logger, Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Replace this instance by the standard {@link LoggerFactory} instance upon deserialization.
     * 
     * 
     * @return the logger that {@link LoggerFactory} returns for this name.
     * @throws ObjectStreamException
     */
    protected Object readResolve() throws ObjectStreamException {
        // Deserialization yields whatever LoggerFactory returns for this name, so only the name
        // has to survive serialization and the deserialized object is dropped.
        return LoggerFactory.getLogger(getName());
    }
}
