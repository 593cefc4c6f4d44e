/*
 * Remote service interface, tagged with service code "ckms", through which callers fetch
 * statistics records.
 */
package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.secret.bean.StatisticsInfo;

import java.util.List;

@RemoteService(serviceCode = "ckms")
public interface IStatisticsProvider {

	/**
	 * Takes no parameters, so each call fetches the whole set of StatisticsInfo entries as one
	 * list.
	 */
	List<StatisticsInfo> statistics();

}
