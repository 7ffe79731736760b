/*
 * Holds one shipment state change as plain strings: the shipment number, the change time, the new
 * state, the driver and vehicle scores, and the shipper's evaluation text. Each value has a getter
 * and setter pair that stores or returns it with no checks or conversion.
 */
package cn.pelsatec.phone.model.message;

/*
*运输任务状态变更消息对象
*
*/
public class ShipmentStateChangeMessageVo{
   private String shipmentNo;
   private String changeTime;
   private String state;
   private String driverScore;
   /**
    * The JavaBeans property name follows the accessors' spelling, vehicleSocre.
    */
   private String vehicleSocre;
   private String shipperEvaContent;

   public String getShipmentNo() {
         return this.shipmentNo;
   }

   public void setShipmentNo(String shipmentNo) {
         this.shipmentNo = shipmentNo;
    }

   public String getChangeTime() {
         return this.changeTime;
   }

   public void setChangeTime(String changeTime) {
         this.changeTime = changeTime;
    }

   public String getState() {
         return this.state;
   }

   public void setState(String state) {
         this.state = state;
    }

   public String getDriverScore() {
         return this.driverScore;
   }

   public void setDriverScore(String driverScore) {
         this.driverScore = driverScore;
    }

   public String getVehicleSocre() {
         return this.vehicleSocre;
   }

   public void setVehicleSocre(String vehicleSocre) {
         this.vehicleSocre = vehicleSocre;
    }

   public String getShipperEvaContent() {
         return this.shipperEvaContent;
   }

   public void setShipperEvaContent(String shipperEvaContent) {
         this.shipperEvaContent = shipperEvaContent;
    }
}
