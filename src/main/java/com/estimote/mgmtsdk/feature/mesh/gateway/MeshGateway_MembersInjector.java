/*
 * Fills the estimoteMeshGateway field of a MeshGateway with an EstimoteMeshGateway. injectMembers
 * asks its provider for a value on each call and passes it to the static
 * injectEstimoteMeshGateway. The component calls that static method directly with its own cached
 * gateway.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeshGateway_MembersInjector implements MembersInjector<MeshGateway> {
  private final Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider;

  public MeshGateway_MembersInjector(Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider) {
    this.estimoteMeshGatewayProvider = estimoteMeshGatewayProvider;
  }

  public static MembersInjector<MeshGateway> create(
      Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider) {
    return new MeshGateway_MembersInjector(estimoteMeshGatewayProvider);
  }

  @Override
  public void injectMembers(MeshGateway instance) {
    injectEstimoteMeshGateway(instance, estimoteMeshGatewayProvider.get());
  }

  public static void injectEstimoteMeshGateway(
      MeshGateway instance, EstimoteMeshGateway estimoteMeshGateway) {
    // A plain field write, so the field must be reachable from this package; nothing is checked
    // here, so a null argument is stored as null.
    instance.estimoteMeshGateway = estimoteMeshGateway;
  }
}
