/*
 * Declares an abstract gRPC stub factory for the in-app messaging blocking stub.
 */
package com.google.internal.firebase.inappmessaging.v1.sdkserving;

abstract class StubFactory implements io.grpc.stub.AbstractStub.StubFactory<InAppMessagingSdkServingGrpc.InAppMessagingSdkServingBlockingStub> {
}
