// Stand-in for the Bukkit API: org.bukkit.entity.ArmorStand.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    boolean isVisible();
    void setVisible(boolean visible);
    boolean isMarker();
    void setMarker(boolean marker);
    boolean isSmall();
    void setSmall(boolean small);
    void setArms(boolean arms);
    void setBasePlate(boolean basePlate);
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    void setBodyPose(EulerAngle pose);
    void setLeftArmPose(EulerAngle pose);
    void setRightArmPose(EulerAngle pose);
    void setLeftLegPose(EulerAngle pose);
    void setRightLegPose(EulerAngle pose);
}
