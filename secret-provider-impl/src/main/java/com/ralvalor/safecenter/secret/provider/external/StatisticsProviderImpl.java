/*
 * Builds one summary of key and group counts per app id found among the cell groups. For each app
 * it counts the app's cell groups and their wrap keys, then maps the cell groups to party groups
 * and counts those groups and their group keys. The four DAOs are queried in that order for each
 * app.
 */
package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.safecenter.secret.bean.StatisticsInfo;
import com.ralvalor.safecenter.secret.dao.CellgroupDao;
import com.ralvalor.safecenter.secret.dao.PartyGroupDao;
import com.ralvalor.safecenter.secret.dao.TCellgroupPartyGroupDao;
import com.ralvalor.safecenter.secret.dao.WrapkeyDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StatisticsProviderImpl implements  IStatisticsProvider{

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    CellgroupDao cellgroupDao;
    @Resource
    TCellgroupPartyGroupDao cellgroupPartyGroupDao;
    @Resource
    WrapkeyDao wrapkeyDao;
    @Resource
    PartyGroupDao partyGroupDao;

    @Override
    public List<StatisticsInfo> statistics() {
        List<StatisticsInfo> result = new ArrayList<StatisticsInfo>();
        List<String> appIds = cellgroupDao.queryAllAppId();
        // When there are no app ids, an empty list is returned, not null.
        if (null == appIds || appIds.isEmpty()) {
            return result;
        }
        for (String appId : appIds) {
            List<Long> cgIds = cellgroupDao.queryIdsByAppId(appId);
            // An app with no cell groups gets no entry at all.
            if (null == cgIds || cgIds.isEmpty()) {
                continue;
            }
            StatisticsInfo statisticsInfo = new StatisticsInfo();
            statisticsInfo.setAppId(appId);
            statisticsInfo.setEntityNum(String.valueOf(cgIds.size()));
            statisticsInfo.setWrapKeyNum(wrapkeyDao.queryCountsByCgIds(cgIds));

            List<String> pgIds = cellgroupPartyGroupDao.queryPgIdsByCgIds(cgIds);
            // With no party groups, the entry is still added, but its group and group-key counts
            // stay unset.
            if (null == pgIds || pgIds.isEmpty()) {
                result.add(statisticsInfo);
                continue;
            }
            // Duplicates are counted once, so pgIds [a, b, a] gives a group count of 2, while the
            // next line passes the full list to the group-key query.
            statisticsInfo.setGroupNum(String.valueOf(new HashSet<>(pgIds).size()));
            statisticsInfo.setGroupKeyNum(partyGroupDao.queryPgkCountsByPgIds(pgIds));
            result.add(statisticsInfo);
        }
        return result;
    }
}
