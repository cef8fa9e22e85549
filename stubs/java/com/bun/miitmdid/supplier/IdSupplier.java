// Stand-in for the MSA OAID SDK (com.bun.miitmdid.supplier.IdSupplier), not the real SDK: what a
// device's identifier service supplies. The stand-in MdidSdkHelper never hands one out.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
