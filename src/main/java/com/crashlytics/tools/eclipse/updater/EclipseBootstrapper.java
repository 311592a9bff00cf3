/*
 * Applies downloaded updates to the Crashlytics Eclipse feature through p2, and lets the update
 * cycle restart Eclipse and unload the plugins that take part in updates. In updateBootstrapper,
 * the update archive is unpacked into a cache directory under the working directory. updateFeature
 * then treats that directory as a local update site, installs the newest matching feature group
 * into the running profile and returns a status rather than throwing. requestUnload and
 * cancelUnloadRequest work on the Updateable list kept by UpdaterPlugin. restartHostEnvironment
 * asks the user on the SWT UI thread before restarting the workbench.
 */
package com.crashlytics.tools.eclipse.updater;

import com.crashlytics.tools.bootstrap.BootstrapException;
import com.crashlytics.tools.bootstrap.FileUpdate;
import com.crashlytics.tools.bootstrap.Update;
import com.crashlytics.tools.bootstrap.osgi.BootstrapperFileUtils;
import com.crashlytics.tools.bootstrap.osgi.BundleArchiveProvider;
import com.crashlytics.tools.bootstrap.osgi.OsgiBootstrapper;
import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class EclipseBootstrapper extends OsgiBootstrapper {
  private static final String RESTART_MESSAGE = "Crashlytics for Eclipse has been updated. Please restart Eclipse.";

  /**
   * Bundles the superclass is given to manage; UpdaterPlugin also reads this array in static mode
   * to start the same bundles directly by symbolic name.
   */
  static final String[] START_BUNDLES_ARRAY = {"com.crashlytics.tools.eclipse.core",
                                               "com.crashlytics.tools.eclipse.app",
                                               "com.crashlytics.tools.eclipse.exporter",
                                               "com.crashlytics.tools.eclipse.debug",
                                              };

  /**
   * Scratch directory holding the unpacked update site; each update empties and refills it, so
   * only one update's contents are ever in it.
   */
  private final File _featureCacheDir;

  public EclipseBootstrapper(BundleContext context, File workingDir,
      BundleArchiveProvider bundleArchiveProvider) throws IOException {
    super(context, workingDir, bundleArchiveProvider,
        Arrays.asList(START_BUNDLES_ARRAY));
    _featureCacheDir = new File(workingDir, ".feature");
  }

  @Override
  public void updateBootstrapper(Update update) throws BootstrapException {
    // The update must be a FileUpdate; the cast sits outside the try, so any other type raises
    // ClassCastException instead of a BootstrapException.
    FileUpdate featureUpdate = (FileUpdate) update;
    IStatus result;
    try {
      BootstrapperFileUtils.verifyDirectory(_featureCacheDir);
      // Emptying first keeps files from an earlier update out of the site p2 is about to read.
      BootstrapperFileUtils.cleanDirectory(_featureCacheDir);
      BootstrapperFileUtils.unzip(new FileInputStream(featureUpdate.getUpdateFile()), _featureCacheDir, false);
      URI updateSiteUri = _featureCacheDir.toURI();
      // updateFeature reports failures as a status instead of throwing, so the result is checked
      // after logging.
      result = updateFeature(updateSiteUri,
          UpdaterPlugin.INSTALLED_FEATURE_ID);
      WorkbenchPlugin.log(result.getSeverity(), "Feature update result: "
          + result, null);
    } catch (Exception e) {
      // Wraps unzip and I/O failures, or anything else thrown here, with the update's description
      // for the caller.
      throw new BootstrapException("Exception occurred attempting feature update from " + featureUpdate, e);
    }
    // Any non-OK status fails the update, including warnings. For example, a site with no matching
    // feature group returns WARNING and this throws.
    if (!result.isOK()) {
      throw new BootstrapException("Update completed with unexpected status result: " + result);
    }
  }

  @Override
  public void restartHostEnvironment() {
    WorkbenchPlugin.log("Requesting Eclipse restart. ");
    // syncExec runs the dialog on the UI thread, which SWT widgets require, and blocks the calling
    // thread until the user answers.
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        MessageBox dialog = new MessageBox(PlatformUI
            .getWorkbench().getModalDialogShellProvider()
            .getShell(), SWT.ICON_QUESTION | SWT.OK
            | SWT.CANCEL);
        dialog.setText("Restart Eclipse");
        dialog.setMessage(RESTART_MESSAGE);

        // open dialog and await user selection
        if (dialog.open() == SWT.OK) {
          WorkbenchPlugin.log("Restart accepted");
          WorkbenchPlugin.getDefault().getWorkbench()
              .restart();
        } else {
          WorkbenchPlugin.log("Restart canceled by user");
        }
      }
    });
  }

  @Override
  public boolean requestUnload() {
    // Components are asked in list order and the loop stops at the first refusal or exception.
    // Only the ones that already agreed are rolled back. Example: A agrees, B refuses, C is never
    // asked, so only A gets cancelUninstall. An empty list returns true.
    List<Updateable> components = UpdaterPlugin.getDefault().getWatchedPlugins();
    WorkbenchPlugin.log("Requesting to uninstall " + components.size()
        + " plugins...");
    List<Updateable> ready = new LinkedList<Updateable>();
    boolean update = true;
    for (Updateable component : components) {
      try {
        update = component.requestUninstall();
      } catch (Exception e) {
        WorkbenchPlugin.log(IStatus.ERROR,
            "Exception while requesting unload of " + component.getId(),
            e);
        // An exception counts as a refusal, so it also triggers the rollback below.
        update = false;
      }
      if (!update) {
        break;
      }
      // Added only after agreeing, so the refusing component is never sent cancelUninstall.
      ready.add(component);
    }
    if (!update) {
      for (Updateable component : ready) {
        component.cancelUninstall();
      }
    }
    return update;
  }

  @Override
  public void cancelUnloadRequest() {
    // Sends cancelUninstall to every watched component, including ones that were never asked or
    // did not agree.
    for (Updateable component : UpdaterPlugin.getDefault()
        .getWatchedPlugins()) {
      component.cancelUninstall();
    }
  }

  /**
   * Works through a chain of lookups: provisioning agent, metadata and artifact repository
   * managers, profile registry, the running profile, and finally the latest IU. Each missing piece
   * produces an ERROR status instead of an exception. The finally block always unregisters the
   * site and stops the agent, so the temporary repository does not stay registered.
   */
  private IStatus updateFeature(URI updateSite, String featureId) {
    BundleContext context = getBundleContext();
    IProvisioningAgentProvider agentProvider = null;
    ServiceReference<?> provisioningAgentProviderServiceReference = context
        .getServiceReference(IProvisioningAgentProvider.SERVICE_NAME);
    if (provisioningAgentProviderServiceReference != null) {
      agentProvider = (IProvisioningAgentProvider) context
          .getService(provisioningAgentProviderServiceReference);
    }
    // p2 publishes a feature as an installable unit whose id carries the ".feature.group" suffix,
    // so the query uses that id.
    String featureGroupId = featureId + ".feature.group";
    IMetadataRepositoryManager metadataRepositoryManager = null;
    IArtifactRepositoryManager artifactRepositoryManager = null;
    IProvisioningAgent agent = null;
    IStatus status;
    try {
        if (agentProvider == null) {
          status =  new Status(IStatus.ERROR, UpdaterPlugin.PLUGIN_ID,
              "Could not find a provisioning agent provider, aborting feature update.");
        } else {
          // Bring up the provisioning agent
          agent = agentProvider.createAgent(null); // null -> currently
                                                     // running profile
          // Get the repository manager from the agent
          metadataRepositoryManager = (IMetadataRepositoryManager) agent
              .getService(IMetadataRepositoryManager.SERVICE_NAME);
          if (metadataRepositoryManager == null) {
            status = new Status(IStatus.ERROR, UpdaterPlugin.PLUGIN_ID,
                "Could not find the meta data repository manager, aborting feature update");
          } else {
            artifactRepositoryManager = (IArtifactRepositoryManager) agent
                .getService(IArtifactRepositoryManager.SERVICE_NAME);
            if (artifactRepositoryManager == null) {
              status = new Status(IStatus.ERROR, UpdaterPlugin.PLUGIN_ID,
                  "Could not find the artifact repository manager, aborting feature update.");
            } else {
              // A site that can't be loaded throws ProvisionException, which becomes an ERROR
              // status in the catch below.
              IMetadataRepository metaRepo = metadataRepositoryManager
                  .loadRepository(updateSite,
                      new NullProgressMonitor());
              // The artifact manager must know the site too, or the install could resolve metadata
              // but not fetch the jars.
              artifactRepositoryManager.addRepository(updateSite);
              IProfileRegistry registry = (IProfileRegistry) agent
                  .getService(IProfileRegistry.SERVICE_NAME);
              if (registry == null) {
                status = new Status(IStatus.ERROR, UpdaterPlugin.PLUGIN_ID,
                    "Could not find the profile registry, aborting feature update.");
              } else {
                IProfile profile = registry
                    .getProfile(IProfileRegistry.SELF);
                if (profile == null) {
                  status = new Status(IStatus.ERROR,
                      UpdaterPlugin.PLUGIN_ID,
                      "Could not find the profile.", null);
                } else {
                  // Update the feature, assume no specific
                  // version.
                  WorkbenchPlugin.log("Querying for updates to "
                      + featureGroupId + " at " + updateSite);
                  // The latest query keeps only the highest version of the id. If the site holds
                  // 1.0 and 1.1, only 1.1 is installed.
                  IQuery<IInstallableUnit> query = QueryUtil
                      .createLatestQuery(QueryUtil
                          .createIUQuery(featureGroupId));
                  Collection<IInstallableUnit> iusToUpdate = metaRepo
                      .query(query, null)
                      .toUnmodifiableSet(); // Use
                                            // null ->
                                            // no
                                            // monitor.
                  if (iusToUpdate.isEmpty()) {
                    // Nothing to do here. Return a warning status
                    status = new Status(IStatus.WARNING,
                        UpdaterPlugin.PLUGIN_ID,
                        "No IU for id " + featureGroupId
                            + " found at site " + updateSite);
                  } else {
                    // log what we found
                    Iterator<IInstallableUnit> iterator = iusToUpdate
                        .iterator();
                    while (iterator.hasNext()) {
                      IInstallableUnit iu = iterator.next();
                      WorkbenchPlugin.log("Found updateable iu: "
                          + iu.getId() + " "
                          + iu.getVersion());
                    }
                    // Do the provisioning operation.
                    ProvisioningSession provisioningSession = new ProvisioningSession(
                        agent);
                    InstallOperation p2op = new InstallOperation(
                        provisioningSession, iusToUpdate);
                    status = p2op
                        .resolveModal(new NullProgressMonitor());
                    WorkbenchPlugin
                        .log("p2 resolution result: "
                            + status);
                    // Resolution is accepted for OK and for INFO; any other status is returned as
                    // is without running the job.
                    if (status.isOK() || status.matches(IStatus.INFO)) {
                      // There's something to do, go
                      // ahead and run.
                      Job job = p2op
                          .getProvisioningJob(new NullProgressMonitor());
                      // Without a plan the job has nothing to run, so a WARNING is returned, which
                      // the caller treats as failure.
                      if (p2op.getProvisioningPlan() == null) {
                        // Nothing to do
                        status = new Status(IStatus.WARNING,
                            UpdaterPlugin.PLUGIN_ID,
                            "Provisioning Plan is null; returning without updating.");
                      } else {
                        // Run the job, wait for it and take its result.
                        job.addJobChangeListener(new JobChangeAdapter() {
                          @Override
                          public void done(IJobChangeEvent event) {
                            WorkbenchPlugin.log(
                                "p2 feature update job complete: " + event
                                + "\n\tresult: "
                                + event.getResult() + "\n\t: "
                                + event.getResult().getMessage());
                          }
                        });
                        job.schedule();
                        // Blocks this thread until the install job ends, so the method returns the
                        // real outcome instead of a scheduled job.
                        job.join();
                        // join can return before the done listener has run, so the job's own
                        // result is read; it is set before the job ends.
                        status = job.getResult();
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } catch (ProvisionException e) {
        status = new Status(IStatus.ERROR,
            UpdaterPlugin.PLUGIN_ID,
            "A ProvisionException occured while updating the feature.", e);
      } catch (Exception e) {
        status = new Status(IStatus.ERROR,
            UpdaterPlugin.PLUGIN_ID,
            "Unknown exception occurred while updating the feature", e);
    } finally {
        // Each cleanup is guarded because failure can happen before a manager or agent was
        // obtained.
        if (metadataRepositoryManager != null) {
          metadataRepositoryManager.removeRepository(updateSite);
        }
        if (artifactRepositoryManager != null) {
          artifactRepositoryManager.removeRepository(updateSite);
        }
        if (agent != null) {
          agent.stop(); // All done.
        }
      }
    return status;
  }

}
