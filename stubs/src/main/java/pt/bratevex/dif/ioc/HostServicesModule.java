// Stand-in for the host framework: binds the host's own services.
package pt.bratevex.dif.ioc;

import pt.bratevex.dif.dataminer.definition.IDashboardPersistence;
import pt.bratevex.dif.dataminer.definition.IIndicatorSQL;
import pt.bratevex.dif.dataminer.definition.IndicatorSQLImpl;
import pt.bratevex.dif.ddm.DashboardPersistenceBDImpl;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.ReportManagerServiceImpl;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.BusinessDigitalSignatureStandIn;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.impl.ConfigurationsImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class HostServicesModule implements IIoCModule {

    @Override
    public void configure(IoCBinder binder) {
        binder.bind(IReportManagerService.class, ReportManagerServiceImpl.class).asSingleton();
        binder.bind(IDocumentRepositoryManager.class, DocumentRepositoryManagerImpl.class).asSingleton();
        binder.bind(IConfigurations.class, ConfigurationsImpl.class).asSingleton();
        binder.bind(IDashboardPersistence.class, DashboardPersistenceBDImpl.class).asSingleton();
        binder.bind(IIndicatorSQL.class, IndicatorSQLImpl.class);
        binder.bind(IBusinessDigitalSignature.class, BusinessDigitalSignatureStandIn.class).withId("default").asSingleton();
    }
}
