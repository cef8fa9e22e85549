// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.IIdentifierListener), not the real SDK: told
// whether the device supports the identifiers, with their supplier.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
