/*
 * Builds the EstimoteMeshGateway by handing the module four use cases:
 * SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase, ConfirmMeshSettingsToCloudUseCase,
 * ReadMeshReportUseCase and ExecuteMeshCommandUseCase. The factory keeps a Provider for each and
 * resolves all four only when get() runs, so their own dependencies are built at that point and
 * not when the factory is created. proxyProvideMeshGateway skips the providers and passes
 * already-built use cases straight to the module.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideMeshGatewayFactory
    implements Factory<EstimoteMeshGateway> {
  private final MeshGatewayModule module;

  private final Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
      syncFromCloudToMeshUseCaseProvider;

  private final Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider;

  private final Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider;

  private final Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider;

  /**
   * The parameter order matches the module method's argument order, and create forwards its
   * arguments into this constructor by position.
   */
  public MeshGatewayModule_ProvideMeshGatewayFactory(
      MeshGatewayModule module,
      Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> syncFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider,
      Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider,
      Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider) {
    this.module = module;
    this.syncFromCloudToMeshUseCaseProvider = syncFromCloudToMeshUseCaseProvider;
    this.confirmSettingsUseCaseProvider = confirmSettingsUseCaseProvider;
    this.readMeshReportUseCaseProvider = readMeshReportUseCaseProvider;
    this.executeMeshCommandUseCaseProvider = executeMeshCommandUseCaseProvider;
  }

  @Override
  public EstimoteMeshGateway get() {
    // Java evaluates the four provider calls left to right, so the use cases are obtained in the
    // order sync, confirm, read, execute before the module runs. If any provider throws, the later
    // ones are never asked and no gateway is built. A null gateway from the module raises a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideMeshGateway(
            syncFromCloudToMeshUseCaseProvider.get(),
            confirmSettingsUseCaseProvider.get(),
            readMeshReportUseCaseProvider.get(),
            executeMeshCommandUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideMeshGatewayFactory create(
      MeshGatewayModule module,
      Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> syncFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider,
      Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider,
      Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider) {
    return new MeshGatewayModule_ProvideMeshGatewayFactory(
        module,
        syncFromCloudToMeshUseCaseProvider,
        confirmSettingsUseCaseProvider,
        readMeshReportUseCaseProvider,
        executeMeshCommandUseCaseProvider);
  }

  /**
   * Does no provider lookups, so the caller is responsible for building and supplying each use
   * case. The module call and null check are the same as in get().
   */
  public static EstimoteMeshGateway proxyProvideMeshGateway(
      MeshGatewayModule instance,
      SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase syncFromCloudToMeshUseCase,
      ConfirmMeshSettingsToCloudUseCase confirmSettingsUseCase,
      ReadMeshReportUseCase readMeshReportUseCase,
      ExecuteMeshCommandUseCase executeMeshCommandUseCase) {
    return Preconditions.checkNotNull(
        instance.provideMeshGateway(
            syncFromCloudToMeshUseCase,
            confirmSettingsUseCase,
            readMeshReportUseCase,
            executeMeshCommandUseCase),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
