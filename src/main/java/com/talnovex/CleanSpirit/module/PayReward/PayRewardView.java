/*
 * Callbacks through which the payment presenter hands back the parsed order reply and the parsed
 * reward-count reply.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;

/**
 * 功能:打赏（支付）页面
 */
public interface PayRewardView {
    void onOrder(OrderBean orderBean);

    void onPayNum(PayNumBean payNumBean);
}
