package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Rule over the phytosanitary setting and the document's flow, with the document given at
 * construction.
 */
public class R_CheckPhytoLink extends Rule  implements C_asysad  {

      D_asysad doc;

      public R_CheckPhytoLink(D_asysad doc){
          this.doc=doc;
      }

      public void apply(KernelEvent e)  {

           // PHYTO is compared exactly with "Y": case-sensitive and untrimmed, unlike the LICENCE
           // setting.
           String phyto = GlobalConfigUtilities.getProperty("Client.AW.DecStd.PHYTO");
           if(sadUtil.getSADFlow(doc)!=1 && "Y".equals(phyto))
           {
                   return;
           }
      }

      
      /** Translates the given property with the un.asybrk resource
       * @param property The desired property string
       * @return The translated property string
       */
      public static String lng(String property) { return IntlObj.createMessage("un.asybrk",property); }
  }
