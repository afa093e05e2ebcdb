/*
 * Exposes a host's registration client and an in-progress login flag.
 */
package com.quavaren.registration

interface RegistrationFeatureProvider {
    var _isRegistrationLoginActive: Boolean
    val _registrationClient: RegistrationClient?
}
