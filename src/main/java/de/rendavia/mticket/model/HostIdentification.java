package de.rendavia.mticket.model;

/**
 * Contract for models that identify their host.
 */
public interface HostIdentification {

    /**
     * @return Host responsible for given model.
     */
    String getHost();
}
