/* Stand-in web service calls: app version and the STS token (see WebStub). */
package com.telleto.stubs;

public class UpdateCalls {
}
