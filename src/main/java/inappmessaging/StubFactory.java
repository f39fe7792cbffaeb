package inappmessaging;

abstract class StubFactory implements io.grpc.stub.AbstractStub.StubFactory<InAppSdkServing.SdkServingStub> {
}
