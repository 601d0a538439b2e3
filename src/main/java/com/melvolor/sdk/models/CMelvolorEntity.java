package com.melvolor.sdk.models;

import java.io.Serializable;

/*
* Base class for entities identified by a server id.
* */

public abstract class CMelvolorEntity<T extends CMelvolorEntity<T>> implements Serializable {

    public static final String COLUMN_SERVER_ID = "server_id";

    private long serverId;

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * Subclasses return themselves, so base-class code gets the concrete type T without a cast.
     */
    protected abstract T getThis();

    /**
     * Copies only serverId; subclass fields are left unchanged. A null item throws
     * NullPointerException.
     */
    public void copyFrom(CMelvolorEntity item) {
        this.serverId = item.serverId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        return ((CMelvolorEntity) o).serverId == serverId;
    }

    @Override
    public int hashCode() {
        // Must depend only on serverId to stay consistent with equals
        return (int) (serverId ^ (serverId >>> 32));
    }


}
