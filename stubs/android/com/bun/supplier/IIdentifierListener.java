// Stand-in for the MSA device-id SDK's (com.bun.supplier) IIdentifierListener: receives the device's ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
