/*
 * Message tagged HASH_INFO holding a raw map of data group hashes; the map is null until
 * setDataGroupHashes is called.
 */
package org.bririvik.id.model;

import java.util.Map;

public class HashModel extends ConcurrentModel {
    private Map dataGroupHashes = null;

    public Map getDataGroupHashes() {
        return dataGroupHashes;
    }

    public HashModel(){
        type = HASH_INFO;
    }

    public void setDataGroupHashes(Map dataGroupHashes) {
        this.dataGroupHashes = dataGroupHashes;
    }
}
