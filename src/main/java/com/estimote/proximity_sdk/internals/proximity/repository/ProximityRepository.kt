package com.estimote.proximity_sdk.internals.proximity.repository

import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.estimote.proximity_sdk.internals.proximity.EstimoteProximityZoneContext
import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.internals.proximity.repository.database.ProximityRoomDatabase
import com.estimote.repository_plugin.Repository
import com.estimote.repository_plugin.buildRepository
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The devices of a tag with their attachments: always read from the cloud and kept in the
 * database, which answers when the cloud can't be reached.
 */
internal class ProximityRepository(database: ProximityRoomDatabase, proximityCloud: ProximityCloud) :
  Repository<String, List<ProximityZoneContext>> by buildRepository({
    withUpstream {
      reader { tag ->
        proximityCloud.getAttachments(tag)
          .map { page -> page.data.map { EstimoteProximityZoneContext(it.deviceId, tag, it.payload) } }
      }
      hasNewDataChecker { Single.just(true) }
    }
    withDownstream {
      reader { tag -> Maybe.defer { database.readZoneContexts(tag)?.let { Maybe.just(it) } ?: Maybe.empty() } }
      writer { tag, contexts -> Completable.fromAction { database.writeZoneContexts(tag, contexts) } }
    }
  })
