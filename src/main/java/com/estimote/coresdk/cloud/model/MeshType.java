package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

public enum MeshType {

    STANDARD("standard"),
    CLUSTER("cluster"),
    UNKNOWN("unknown");

    public final String text;

    MeshType(String text) {
        this.text = text;
    }

    /**
     * Used for conversion of String to MeshType, ignoring case.
     *
     * @param typeString String representation (eg. "standard" or "cluster")
     * @return proper MeshType if it exists, otherwise {@link MeshType#UNKNOWN}.
     */
    public static MeshType fromString(String typeString) {
        Preconditions.checkNotNull(typeString, "meshTypeString == null");
        for (MeshType type : MeshType.values()) {
            // Case-insensitive, unlike Color and EventType: "CLUSTER", "Cluster" and "cluster" all
            // give CLUSTER.
            if (typeString.equalsIgnoreCase(type.text)) {
                return type;
            }
        }
        // Any other text, including "", gives UNKNOWN.
        return MeshType.UNKNOWN;
    }

    /**
     * Used for conversion of MeshType to String.
     *
     * @return representation of a mesh type, for example: "standard" or "cluster"
     */
    @Override
    public String toString() {
        // Returns the lowercase text, which fromString maps back to the same constant.
        return text;
    }
}
