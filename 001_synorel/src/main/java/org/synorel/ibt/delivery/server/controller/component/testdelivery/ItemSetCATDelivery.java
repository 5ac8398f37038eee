/*
 * Delivers the children of an item set one at a time and routes jump, add and other instructions.
 * On a 2015 request, processEvent reads the child at currDeliveryIndex and gathers cache data to
 * fetch and purge for it. It has the parent section build the item instructions and queues them on
 * the data bundle. It then loads and starts that child and moves the index on. A 5003 goes to the
 * parent until every listed child has been delivered, a 5009 adds a child to the list, and timer
 * events and anything else use the inherited ItemSetDelivery handling.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.ArrayList;
import java.util.Vector;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheFetchList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CachePurgeList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemProperties;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.instruction.AddItemInSet;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;

/**
 * Keeps the timer and completion handling of ItemSetDelivery; currDeliveryIndex starts at zero and
 * is only ever incremented.
 */
public class ItemSetCATDelivery extends ItemSetDelivery
{
  private static final long serialVersionUID = -478122954822502168L;

  /** this variable holds an index of the current delivered child component */
  private int currDeliveryIndex;

  /**
   * Process the event (current instruction type) and send an instruction to the
   * input/output queue
   *
   * @param dataBundle
   *          object contains InputEvent
   */
  @Override
  public void processEvent( DataBundleIF dataBundle )
  {
    super.preProcessEvent( dataBundle );

    Instruction inst = dataBundle.getProcessInstruction();
    ItemSetData itemSetData = ( ItemSetData ) super.getCompData();

    switch ( inst.getType() )
    {
      case 2015:
      {
        GetNextComponent processInst = ( GetNextComponent ) inst;
        // The index counts children already delivered, so with three listed children successive
        // 2015 events read entries 0, 1 and 2.
        CompDataBase compData = itemSetData.getCompList()[currDeliveryIndex];
        ItemData itemData = null;
        CacheAccessIF cache = getCandidateManager().getCacheAccess();
        Vector cacheList = new Vector();
        Vector cachePurgeList = new Vector();

        // A CAT entry wraps the item data together with two lists of names, each looked up by the
        // item's package id.
        if ( compData instanceof CatItemData )
        {
          itemData = ( ( CatItemData ) compData ).getItemData();

          ///////////////////////////////////////////////////////////////
          // Fetch the CacheDependencyData for cache clean items
          String[] itemCacheCleanList = ( ( CatItemData ) compData ).getItemCacheClean();
          for ( int i = 0; i < itemCacheCleanList.length; i++ )
          {
            // Purge entries are added in the order of the clean list and are later sent unchanged
            // in one CachePurgeList.
            cachePurgeList.add( cache.getDependencyData(itemData.getPkgId(), itemCacheCleanList[i] ) );
          }

          ///////////////////////////////////////////////////////////////
          // Fetch the CacheDependencyData for cache items
          String[] itemCacheList = ( ( CatItemData ) compData ).getItemCache();
          for ( int i = 0; i < itemCacheList.length; i++ )
          {
            cacheList.add( cache.getDependencyData(itemData.getPkgId(), itemCacheList[i] ) );
          }

        }
        else
          // this should never be the case
          itemData = ( ItemData ) compData;

        ArrayList instList = new ArrayList();
        SetItemProperties itemProperties = new SetItemProperties();

        // The parent must be a SectionCATDelivery, otherwise this cast throws ClassCastException.
        SectionCATDelivery parent = ( SectionCATDelivery ) getParentComp();
        // Fetch the latest set leader id
        String setLeaderId = cache.getLatestCompId(itemSetData.getPkgId(), itemSetData.getSetLeaderID() );
        // instList, cacheList and itemProperties are all handed to the parent before being queued,
        // so the instructions below carry whatever they hold after this call.
        parent.buildItemInstruction( instList, cacheList, itemData, itemProperties, setLeaderId );

        // Queue order is fetch list, purge list, item properties, then the item's instructions.
        dataBundle.addInstruction( new CacheFetchList( 1, cacheList ) );
        dataBundle.addInstruction( new CachePurgeList( cachePurgeList ) );

        dataBundle.addInstruction( itemProperties );

        ClientInstruction[] itemInst = new ClientInstruction[instList.size()];
        instList.toArray( itemInst );
        // The item index comes from the GetNextComponent captured earlier, because the bundle's
        // process instruction is replaced a few lines below.
        dataBundle.addInstruction( new AddInstruction( processInst.getItemIndex(), itemInst ) );

        loadChildComponent( itemData );

        // The child receives SetCompCurrent instead of the original request, and the bundle keeps
        // that instruction after the call returns.
        dataBundle.setProcessInstruction( new SetCompCurrent() );
        ( ( CompDeliveryIF ) getChildComp() ).processEvent( dataBundle );
        // Incremented only after the child has handled the event, so the 5003 test compares the
        // number of children actually started.
        currDeliveryIndex++;

        break;
      } // end of GetNextComponent

      // With two listed children, a 5003 after two 2015 events sees 2 == 2 and uses the inherited
      // goto handling; after one it sees 1 != 2 and passes upward.
      case 5003:
      {
        // Once the last listed child has been delivered, 5003 goes to the inherited node handling;
        // before that it goes straight to the parent.
        if ( currDeliveryIndex == itemSetData.getCompList().length )
          super.processEvent( dataBundle );
        else
          ( ( CompDeliveryIF ) getParentComp() ).processEvent( dataBundle );

        break;
      }
      
      case 5009:
      {
        AddItemInSet addInst = ( AddItemInSet ) inst;
        // The CatItemData carried by the instruction is added to the set's component list, which
        // 2015 reads and 5003 measures.
        itemSetData.addCompList( addInst.getCatItemData() );
        
        break;
      }

      default:
      {
        super.processEvent( dataBundle );
        break;
      }
    } // end of switch stmt
  } // end of processEvent method
}
