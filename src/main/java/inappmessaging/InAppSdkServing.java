package inappmessaging;

import ua.r0_2;

/** Client side of the InAppMessagingSdkServing service. */
public final class InAppSdkServing {
  private InAppSdkServing() {
  }

  private static volatile r0_2<FetchRequest,
      FetchResponse> fetchCampaignsMethod;

  public static r0_2<FetchRequest,
      FetchResponse> getFetchCampaignsMethod() {
    r0_2<FetchRequest, FetchResponse> method =
        fetchCampaignsMethod;
    if (method == null) {
      synchronized (InAppSdkServing.class) {
        if ((method = fetchCampaignsMethod) == null) {
          fetchCampaignsMethod =
              method =
                  r0_2.<FetchRequest, FetchResponse>g()
                      .f(r0_2.d_2.UNARY)
                      .b(r0_2.b(
                          "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing", "FetchEligibleCampaigns"))
                      .e(true)
                      .c(ya.b_2.b(
                          FetchRequest.getDefaultInstance()))
                      .d(ya.b_2.b(
                          FetchResponse.getDefaultInstance()))
                      .a();
        }
      }
    }
    return method;
  }

  /** Creates a new stub for the service */
  public static SdkServingStub newStub(ua.d_2 channel) {
    return za.a_2.e(new za.b_2.a_2<SdkServingStub>() {
      @java.lang.Override
      public SdkServingStub a(
          ua.d_2 channel, ua.c_2 callOptions) {
        return new SdkServingStub(channel, callOptions);
      }
    }, channel);
  }

  /** Stub for handling sdk serving calls. */
  public static final class SdkServingStub extends za.a_2<SdkServingStub> {
    private SdkServingStub(ua.d_2 channel,
        ua.c_2 callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SdkServingStub a(
        ua.d_2 channel,
        ua.c_2 callOptions) {
      return new SdkServingStub(channel, callOptions);
    }

    /**
     * Get eligible campaigns
     */
    public FetchResponse fetchEligibleCampaigns(FetchRequest request) {
      return za.c_2.b(
          c(), InAppSdkServing.getFetchCampaignsMethod(), b(), request);
    }
  }
}
