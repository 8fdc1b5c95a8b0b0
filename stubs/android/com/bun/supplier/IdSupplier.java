// Stand-in for the MSA device-id SDK's (com.bun.supplier) IdSupplier: the ids handed to the listener.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
