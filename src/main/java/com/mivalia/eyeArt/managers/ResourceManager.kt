/*
 * Loads three JSON catalogs (step pictures, stage pictures, texture library), then keeps them
 * current and downloads the per-picture zip archives and texture images they reference. On first
 * access, the init block recopies bundled zips and textures when the app version rises, then
 * parses each catalog from its cached download or, failing that, from the bundled asset.
 * downloadResource() refetches the catalogs, overwrites the cached files and reparses them, and
 * list screens rebuild on the RefreshListEvent posted after parsing. Per-picture downloads share
 * downloadTaskMap, keyed by zip URL, so one archive is never requested twice at once, and they
 * report progress, success and failure on EventBus. Every path built from an id or file name goes
 * through isInsideDir first.
 */
package com.mivalia.eyeArt.managers

import android.graphics.Bitmap
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.events.DownloadCancelEvent
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.events.DownloadProgressEvent
import com.mivalia.eyeArt.events.DownloadSucceedEvent
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.models.ColorsLibraryModel
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.models.ResourceModel
import com.mivalia.eyeArt.models.StageLocationModel
import com.mivalia.eyeArt.models.StageResourceModel
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.LogE
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ZipUtils
import com.bumptech.glide.Glide
import com.renmera.network.FileDownloadRequest
import com.renmera.network.RequestListener
import com.renmera.network.StringRequest
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus

/**
 * Kotlin runs the init block on first access to this object, so all three lateinit models are
 * assigned before any getter below can read them.
 */
object ResourceManager {

    /**
     * Assigned only by parseStepResourceModelFromLocal, which also sets isDIY on its DIY entries.
     */
    lateinit var stepResourceModel : ResourceModel
        private set
    lateinit var stageResourceModel : StageResourceModel
        private set
    lateinit var colorsLibraryModel : ColorsLibraryModel
        private set

    /**
     * Rebuilt on every read from the first stage resource. Pictures are keyed by metaId, so a
     * duplicate id keeps the later picture and counts once. Only as many leading locations as
     * there are distinct ids are returned, so the catalog must hold at least that many locations
     * or subList throws. The list is a copy, but its elements are the catalog's own objects, so
     * assigning pictureModel changes the shared catalog too. Example: 5 distinct pictures and 8
     * locations return locations 0 to 4.
     */
    val  stageLocations: MutableList<StageLocationModel> get() {
        val stagePictures = stageResourceModel.resouces.first().stagePictures
        val pictureMaps = mutableMapOf<String, PictureModel>()
        stagePictures.forEach {
            pictureMaps[it.metaId] = it
        }
        val locationModels = stageResourceModel.resouces.first().stageLocations.subList(0, pictureMaps.size).toMutableList()
        locationModels.forEach {
            // A location with no bound metaId is skipped and keeps whatever pictureModel it
            // already had.
            val metaId = UsageData.INSTANCE.getMetaIdByLocationIndex(it.index) ?: return@forEach
            it.pictureModel = pictureMaps[metaId]
        }
        return locationModels
    }

    /**
     * The saved custom models always come first, followed by one placeholder built from
     * Constants.ADD_CUSTOM, so the list is never empty.
     */
    val customDIYModelList : List<PictureModel> get() {
        val list = mutableListOf<PictureModel>()
        list.addAll(UsageData.INSTANCE.getCustomDIYModelList())
        val addModel = PictureModel(Constants.ADD_CUSTOM, 0, 0, 0, 0)
        list.add(addModel)
        return list.toList()
    }

    /**
     * Picks a random DIY stage picture and returns that catalog object at once, while the clone
     * produced by PictureModel.customClone is passed to endFun. At least one DIY picture is
     * required, because the index is taken modulo count. Example: 3 DIY pictures and a draw of 742
     * give 742 % 3 = 1, the second DIY picture.
     */
    fun newCustomDIYModel(endFun: (PictureModel?) -> Unit): PictureModel {
        val count = stageResourceModel.resouces.first().stagePictures.filter { it.isDiy }.size
        val randIndex = (0 until 1000).random()%count
        val model = stageResourceModel.resouces.first().stagePictures.filter { it.isDiy }[randIndex]

        PictureModel.customClone(model) {
            endFun(it)
        }
        return model
    }

    /**
     * The refresh event makes lists reread customDIYModelList, which now includes the new model.
     */
    fun addCustomDIYModel(model: PictureModel) {
        UsageData.INSTANCE.addCustomDIYModel(model)
        EventBus.getDefault().post(RefreshListEvent())

    }

    /**
     * The id must resolve to a path strictly inside the resource directory, so ids such as "../x"
     * delete nothing.
     */
    fun clearResWithMetaId(model: PictureModel) {
        if (!isInsideDir(Constants.resourceDirPath, model.metaId)) return
        FileUtils.delete(Constants.resourceDirPath + model.metaId)
    }

    /**
     * Built on every read. Each DIY picture is inserted into the regular ones, and then every
     * entry's level is rewritten in place on the shared PictureModel objects.
     */
    val stepPictures : MutableList<PictureModel> get() {
        val originPictures = stepResourceModel.resouces.first().pictures
        val diyPictures = stepResourceModel.resouces.first().diyPictures
        val mutableList = mutableListOf<PictureModel>()
        mutableList.addAll(originPictures)
        // offset is the number of regular pictures beyond the first 12, and offset / 3 is how many
        // DIY slots they allow.
        val offset = originPictures.size - 12
        val randIndexs = mutableListOf<Int>()
        1.rangeTo(offset/3).forEach { index -> randIndexs.add(index) }
        // Insert DIY pictures among the regular ones; any left over go to the end
        if (offset/3<diyPictures.size) {
            // Insertion at 4 * index + 11 happens in a list that grows with each insert, so DIY
            // pictures land at 15, 19, 23 and so on, with three regular pictures between them.
            // Example: 24 regular and 6 DIY give 4 slots at 15, 19, 23 and 27, and DIY pictures 5
            // and 6 are appended after them.
            randIndexs.forEach { index -> mutableList.add(4*index+11, diyPictures[index-1]) }
            mutableList.addAll(diyPictures.subList(offset/3, diyPictures.size))
        }
        else {
            (1..diyPictures.size).forEach { index -> mutableList.add(4*index+11, diyPictures[index-1]) }
        }
        // Levels are 1-based positions in the merged list, so the first picture is level 1.
        mutableList.forEachIndexed { index, pictureModel -> pictureModel.level = index + 1 }
        return mutableList
    }

    /**
     * Returns the first picture, in level order, whose metaId is not finished, or null once all
     * are finished.
     */
    fun nextStepModel(): PictureModel? {
        val stepPictures = this.stepPictures
        for (model in stepPictures) {
            if (!UsageData.INSTANCE.hasFinishedMetaId(model.metaId)) {
                return model
            }
        }
        return null
    }

    /**
     * Uses "started", not "finished" as nextStepModel does, so it prefetches the first picture the
     * user has never opened. A download is started only when its resource is not already ready.
     */
    private fun prepareDownloadStepNextModel() {
        val stepPictures = this.stepPictures
        val model = stepPictures.firstOrNull { !UsageData.INSTANCE.hasStartedMetaId(it.metaId) }
        if (model != null && !model.resourceReady()) {
            downloadZipResource(model)
        }
    }

    /**
     * Scans stage pictures in catalog order and skips any already started. When the diyClosed
     * switch is on, any kind is returned. Otherwise, locations whose index is a multiple of 4 take
     * the first unstarted DIY picture and all other locations take the first unstarted regular
     * one. Example: location 8 gets a DIY picture, location 5 a regular one. Returns null when
     * nothing matches.
     */
    fun nextStageModel(locationModel: StageLocationModel): PictureModel? {
        val stagePictures = stageResourceModel.resouces.first().stagePictures
        for (model in stagePictures) {
            if (!UsageData.INSTANCE.hasStartedMetaId(model.metaId)) {
                if (GiftbossManager.getInstance().giftSwitchersConfig.diyClosed) {
                    return model
                }
                else if (locationModel.index % 4 == 0){
                    if (model.isDiy) {
                        return model
                    }
                    else {
                        continue
                    }
                }
                else {
                    if (!model.isDiy) {
                        return model
                    }
                    else {
                        continue
                    }
                }
            }
        }
        return null
    }

    /**
     * The binding is stored in UsageData and read back by the stageLocations getter after the
     * refresh event.
     */
    fun stageBindModelWithLocation(pictureModel: PictureModel,
                                   locationModel:StageLocationModel) {
        UsageData.INSTANCE.bindLocationIndexWithMetaId(locationModel.index, pictureModel.metaId)
        EventBus.getDefault().post(RefreshListEvent())
    }

    /**
     * Prefetches one unstarted regular picture and one unstarted DIY picture, so either kind
     * nextStageModel may return is already present. This does not consult diyClosed.
     */
    private fun prepareDownloadStageNextModel() {
        val stagePictures = stageResourceModel.resouces.first().stagePictures
        val model : PictureModel? = stagePictures.firstOrNull { !UsageData.INSTANCE.hasStartedMetaId(it.metaId) && !it.isDiy }
        if (model != null && !model.resourceReady()) {
            downloadZipResource(model)
        }
        val diyModel = stagePictures.firstOrNull { !UsageData.INSTANCE.hasStartedMetaId(it.metaId) && it.isDiy }
        if (diyModel != null && !diyModel.resourceReady()) {
            downloadZipResource(diyModel)
        }
    }

    /**
     * Only the mode decides which catalog's next picture is prefetched.
     */
    fun prepareDownloadNextModel(isStepByStepMode: Boolean) {
        if (isStepByStepMode) {
            prepareDownloadStepNextModel()
        }
        else {
            prepareDownloadStageNextModel()
        }
    }

    /**
     * Glide's submit starts loading the cover into Glide's cache without waiting for it. The zip
     * download then gets 3 attempts.
     */
    fun downloadZipResource(model: PictureModel) {
        Glide.with(CustomApplication.context).load(model.coverURL).submit()
        downloadResource(model, 3)
    }

    init {
        localResourceIfNeed()
    }
     /**
      * A stored version code lower than the running one marks a new install or update. The
      * unpacked bundled folders are deleted and their zips recopied under the name metaId.zip,
      * which is the path hasDownloadZipResource unpacks on the next download request. The catalogs
      * are parsed on every launch, whatever the version.
      */
     private fun localResourceIfNeed() {
        val lastVersionCode = UsageData.INSTANCE.getIntValue(UsageData.KEY_LAST_APP_VERSION)
        val versionCode = AppUtils.getAppVersionCode()
        if (versionCode > lastVersionCode) { // new version install
            UsageData.INSTANCE.saveValue(UsageData.KEY_LAST_APP_VERSION, versionCode)
            FileUtils.delete(Constants.resourceDirPath + "cat")
            FileUtils.delete(Constants.resourceDirPath + "love")
            FileUtils.delete(Constants.resourceDirPath + "mermaid")
            FileUtils.delete(Constants.resourceDirPath + "tuzi0902")
            FileUtils.delete(Constants.resourceDirPath + "color1208")
            FileUtils.delete(Constants.resourceDirPath + "bat1208")
            FileUtils.delete(Constants.resourceDirPath + "mermaid1208")
            ResourceUtils.copyFileFromAssets("cat.zip", Constants.resourceDirPath + "cat.zip")
            ResourceUtils.copyFileFromAssets("love.zip", Constants.resourceDirPath + "love.zip")
            ResourceUtils.copyFileFromAssets("mermaid.zip", Constants.resourceDirPath + "mermaid.zip")
            ResourceUtils.copyFileFromAssets("tuzi0902.zip", Constants.resourceDirPath + "tuzi0902.zip")
            ResourceUtils.copyFileFromAssets("color1208.zip", Constants.resourceDirPath + "color1208.zip")
            ResourceUtils.copyFileFromAssets("bat1208.zip", Constants.resourceDirPath + "bat1208.zip")
            ResourceUtils.copyFileFromAssets("mermaid1208.zip", Constants.resourceDirPath + "mermaid1208.zip")
            ResourceUtils.copyFileFromAssets("textures", Constants.texturesDirPath)
        }
        parseModelFromLocal()
    }

    /**
     * Parsing stage, then textures, then steps; the stage and step parsers each post a
     * RefreshListEvent.
     */
    private fun parseModelFromLocal() {
        parseStageResourceModelFromLocal()
        parseTextureLibraryModelFromLocal()
        parseStepResourceModelFromLocal()
    }

    /**
     * A cached download is preferred. If it fails to read or parse, the bundled asset is used
     * instead, and an error in the asset itself propagates to the caller.
     */
    internal fun parseTextureLibraryModelFromLocal() {
        val libraryFile = File(Constants.TEMP_TEXTURES_LIBRARY_FILE)
        if (libraryFile.exists()) {
            try {
                colorsLibraryModel = GsonUtils.fromJson(FileIOUtils.
                readFile2String(libraryFile), ColorsLibraryModel::class.java)
            }
            catch (e: Exception) {
                e.printStackTrace()
                val jString = ResourceUtils.readAssets2String(Constants.TEXTURES_LIBRARY_FILE)
                colorsLibraryModel = GsonUtils.fromJson(jString, ColorsLibraryModel::class.java)
            }
        }
        else {
            val jString = ResourceUtils.readAssets2String(Constants.TEXTURES_LIBRARY_FILE)
            colorsLibraryModel = GsonUtils.fromJson(jString, ColorsLibraryModel::class.java)
        }
    }

    /**
     * Same fallback as the texture library. In addition, it posts a refresh so stage lists rebuild
     * from the new model.
     */
    internal fun parseStageResourceModelFromLocal() {
        val stageFile = File(Constants.TEMP_STAGE_RESOURCE_FILE)
        if (stageFile.exists()) {
            try {
                stageResourceModel = GsonUtils.fromJson(FileIOUtils.
                readFile2String(stageFile), StageResourceModel::class.java)
            }
            catch (e: Exception) {
                e.printStackTrace()
                val jString = ResourceUtils.readAssets2String(Constants.STAGE_RESOURCE_FILE)
                stageResourceModel = GsonUtils.fromJson(jString, StageResourceModel::class.java)
            }
        }
        else {
            val jString = ResourceUtils.readAssets2String(Constants.STAGE_RESOURCE_FILE)
            stageResourceModel = GsonUtils.fromJson(jString, StageResourceModel::class.java)
        }
        EventBus.getDefault().post(RefreshListEvent())
    }

    /**
     * Same cached-then-asset fallback, tracked through the error flag instead of a second parse
     * inside catch.
     */
    internal fun parseStepResourceModelFromLocal() {
        val stepFile = File(Constants.TEMP_STEP_RESOURCE_FILE)
        if (stepFile.exists()) {
            var error = false
            try {
                stepResourceModel = GsonUtils.fromJson(FileIOUtils.
                readFile2String(stepFile), ResourceModel::class.java)
            }
            catch (e: Exception) {
                error = true
                e.printStackTrace()
            }

            if (error) {
                val jString = ResourceUtils.readAssets2String(Constants.STEP_RESOURCE_FILE)
                stepResourceModel = GsonUtils.fromJson(jString, ResourceModel::class.java)
            }
        }
        else {
            val jString = ResourceUtils.readAssets2String(Constants.STEP_RESOURCE_FILE)
            stepResourceModel = GsonUtils.fromJson(jString, ResourceModel::class.java)
        }
        // Flags every DIY entry of the first step resource, since that list is parsed separately
        // from the regular pictures.
        stepResourceModel.resouces.first().diyPictures.forEach { it.isDIY = 1 }
        EventBus.getDefault().post(RefreshListEvent())
    }

    /**
     * Checks run in a fixed order: id validity in both directories, attempts exhausted, already
     * unpacked, local zip present, and finally a network fetch. count is the number of attempts
     * left, so 3 allows attempts at counts 3, 2 and 1, and count 0 reports failure. A call made
     * while a request for the same zipURL is in flight starts nothing and never invokes its
     * endFun.
     */
    fun downloadResource(model: PictureModel, count: Int, endFun: ((Boolean) -> Unit)? = null) {

        if (!isInsideDir(Constants.resourceDirPath, model.metaId) ||
            !isInsideDir(Constants.tempResourceDirPath, model.metaId)) {
            endFun?.invoke(false)
            EventBus.getDefault().post(DownloadFailedEvent(model.metaId, "Invalid resource id"))
            return
        }

        // Removes and cancels any request still mapped to this URL before reporting failure.
        if (count <= 0) {
            val request = downloadTaskMap.remove(model.zipURL)
            request?.cancel(true)
            endFun?.invoke(false)
            EventBus.getDefault().post(DownloadFailedEvent(model.metaId, "Retry more than 3 times"))
            return
        }

        // A progress event of 100 is posted before success so a progress display reaches
        // completion even though no bytes were downloaded.
        if (model.resourceReady()) {
            EventBus.getDefault().post(DownloadProgressEvent(model.metaId, 100))
            downloadTaskMap.remove(model.zipURL)
            endFun?.invoke(true)
            EventBus.getDefault().post(DownloadSucceedEvent(model.metaId))
            return
        }

        // hasDownloadZipResource unpacks a zip already on disk, for example one copied from
        // assets, so no network request is needed.
        if (hasDownloadZipResource(model.metaId)) {
            EventBus.getDefault().post(DownloadProgressEvent(model.metaId, 100))
            downloadTaskMap.remove(model.zipURL)
            endFun?.invoke(true)
            EventBus.getDefault().post(DownloadSucceedEvent(model.metaId))
            return
        }

        if (downloadTaskMap[model.zipURL] == null) {
            // The zip is saved as metaId.zip, the same name hasDownloadZipResource looks for.
            val zipPath = Constants.resourceDirPath + model.metaId + ".zip"
            val downloader = FileDownloadRequest(model.metaId, model.zipURL, zipPath, true, object:
                RequestListener<File> {
                override fun onStart() {

                }

                // The archive is unpacked into the temp directory first, and only its metaId
                // folder is moved into the resource directory. The resource directory therefore
                // never holds a half-extracted folder, and the zip must contain a top-level folder
                // named after metaId. The finally block deletes the zip after success or failure,
                // so each retry downloads it again.
                override fun onSuccess(response: File?) {
                    if (response == null) retry()
                    else {
                        try {
                            unzipInsideDir(response, Constants.tempResourceDirPath)
                            File(Constants.resourceDirPath + model.metaId).mkdirs()
                            FileUtils.move(Constants.tempResourceDirPath + model.metaId,
                            Constants.resourceDirPath + model.metaId)
                            FileUtils.delete(Constants.tempResourceDirPath + model.metaId)
                            downloadTaskMap.remove(model.zipURL)
                            endFun?.invoke(true)
                            EventBus.getDefault().post(DownloadSucceedEvent(model.metaId))
                        } catch (e:Exception){
                            e.printStackTrace()
                            retry()
                        }
                        finally {
                            response.delete()
                        }
                    }
                }

                override fun onFailure(code: Int, message: String?, e: Throwable?) {
                    // Prefers the listener's message, then the exception's message, and logs "no
                    // reason" when both are null.
                    val description = message ?: (if (e != null ) e.localizedMessage else null)
                    LogE.log(description?:"no reason")
                    retry()
                }

                // The failed request leaves the map first; the retry would otherwise find it there.
                private fun retry() {
                    downloadTaskMap.remove(model.zipURL)
                    downloadResource(model, count - 1, endFun)
                }

                override fun onProgress(receivedBytes: Long, totalBytes: Long) {
                    // The percentage is computed in Long before narrowing to Int. Example: 512000
                    // of 2048000 bytes gives 25.
                    EventBus.getDefault().post(DownloadProgressEvent(model.metaId, (100*receivedBytes/totalBytes).toInt()))
                }

                override fun onCancel() {
                    EventBus.getDefault().post(DownloadCancelEvent(model.metaId))
                }

            })
            downloader.setMethod("GET")
            downloader.execute()
            // Registered right after execute, so later calls for the same URL see this request and
            // return.
            downloadTaskMap[model.zipURL] = downloader
        }
    }

    /**
     * Unpacks a non-empty metaId.zip straight into the resource directory and returns true only if
     * extraction succeeds. The zip is deleted either way, so a bad archive is tried once and the
     * caller then falls through to downloading.
     */
    private fun  hasDownloadZipResource(metaId: String) : Boolean{
        if (!isInsideDir(Constants.resourceDirPath, metaId)) return false
        val zipPath = Constants.resourceDirPath + metaId + ".zip"
        val zipFile = File(zipPath)
        if (zipFile.exists() && zipFile.length()>0) {
            try {
                unzipInsideDir(zipFile, Constants.resourceDirPath)
                return true
            } catch (e:Exception) {
                e.printStackTrace()
            } finally {
                zipFile.delete()
            }
        }
        return false
    }

    /**
     * Fetches the three catalogs independently. Each result that arrives replaces its cached file
     * and is reparsed at once. A null result after three failed attempts leaves the current model
     * untouched.
     */
    fun downloadResource() {

        downloadResourceWithRetryCount(3, stageResourceJSONURL())
        {
            if (it != null) {
                File(Constants.TEMP_STAGE_RESOURCE_FILE).delete()
                Constants.saveTextContent(it, Constants.TEMP_STAGE_RESOURCE_FILE)
                parseStageResourceModelFromLocal()
            }
        }

        downloadResourceWithRetryCount(3, textureResourceJSONURL()) {
            if (it != null) {
                File(Constants.TEMP_TEXTURES_LIBRARY_FILE).delete()
                Constants.saveTextContent(it, Constants.TEMP_TEXTURES_LIBRARY_FILE)
                parseTextureLibraryModelFromLocal()
            }
        }

        downloadResourceWithRetryCount(3, stepResourceJSONURL()) {

            if (it!=null) {
                File(Constants.TEMP_STEP_RESOURCE_FILE).delete()
                Constants.saveTextContent(it, Constants.TEMP_STEP_RESOURCE_FILE)
                parseStepResourceModelFromLocal()
            }
        }
    }

    /**
     * Each failure recurses with one fewer attempt and no delay between them. Once count reaches
     * 0, success receives null, and a successful response that is itself null is passed on
     * unchanged.
     */
    internal fun downloadResourceWithRetryCount(count:Int, url:String, success: (String?) -> Unit) {
        if (count <= 0) {
            success.invoke(null)
            return
        }

        val request = StringRequest(null, url, object : RequestListener<String> {
            override fun onSuccess(response: String?) {
                success.invoke(response)
            }

            override fun onFailure(code: Int, message: String, e: Throwable) {
                downloadResourceWithRetryCount(count -1 , url, success)
            }

            override fun onStart() {

            }

            override fun onProgress(receivedBytes: Long, totalBytes: Long) {

            }

            override fun onCancel() {

            }
        })

        request.setMethod("GET")
        request.addHeader("Content-Type", "application/json")
        request.execute()
    }

    /**
     * A non-empty cached file is decoded and returned at once. Otherwise the image is downloaded
     * to a sibling temp name, where "x.png" becomes "xtemp.png", and copied to the final path only
     * after the download succeeds. Names that escape the textures directory get null.
     */
    fun textureImageWithFileName(fileName: String, folderName:String, endFun: (Bitmap?) -> Unit) {
        if (!isInsideDir(Constants.texturesDirPath, folderName + File.separator + fileName)) {
            endFun.invoke(null)
            return
        }
        val file = File(Constants.texturesDirPath + folderName + File.separator + fileName)
        if (file.exists() && file.length()>0) {
            endFun.invoke(ImageUtils.getBitmap(file))
            return
        }

        val fileURL = textureUrlWithFileName(fileName, folderName)
        val  tempFilePath = file.path.replace(".png", "temp.png")
        File(tempFilePath).delete()
        downloadFileWithRetryCount(3, fileURL,tempFilePath) {
            if (it == null) {
                endFun.invoke(null)
            }
            else {
                FileUtils.copy(tempFilePath, file.path)
                endFun.invoke(ImageUtils.getBitmap(file))
            }
        }
    }

    /**
     * Deletes the target before every attempt, including the exhausted one, so a failed run leaves
     * no partial file behind. The URL also serves as the request's id.
     */
    internal fun downloadFileWithRetryCount(count:Int, url:String, filePath:String, success: (File?) -> Unit) {
        LogE.log("downloadFileWithRetryCount: "+count)
        File(filePath).delete()
        if (count <= 0) {
            LogE.log("download success failed")
            success.invoke(null)
            return
        }

        val downloader = FileDownloadRequest(url, url, filePath, true, object : RequestListener<File> {
            override fun onStart() {

            }

            override fun onSuccess(response: File?) {
                LogE.log("download onSuccess")
                if (response == null) downloadFileWithRetryCount(count - 1, url, filePath,success)
                else {
                    success.invoke(response)
                }
            }

            override fun onFailure(code: Int, message: String?, e: Throwable?) {
                LogE.log("download onFailure")
                val description = message ?: (if (e != null ) e.localizedMessage else null)
                LogE.log(description?:"no reason")
                downloadFileWithRetryCount(count - 1, url, filePath,success)
            }

            override fun onProgress(receivedBytes: Long, totalBytes: Long) {

            }

            override fun onCancel() {

            }
        })
        downloader.setMethod("GET")
        downloader.execute()
    }

     /**
      * Maps a zip URL to its in-flight request. Entries are removed on success, retry, exhaustion,
      * or when the resource turns out to be ready.
      */
     private val downloadTaskMap : MutableMap<String, FileDownloadRequest> = mutableMapOf()

    /**
     * Canonical paths resolve ".." and links before comparison, and the target must lie strictly
     * below the base, so the base itself fails. relative is appended without a separator, so the
     * check passes only when baseDir ends in one. Example: base "/r/" with "../x" resolves to "/x"
     * and is rejected.
     */
    private fun isInsideDir(baseDir: String, relative: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile.path
            val target = File(baseDir + relative).canonicalFile.path
            target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Every entry is checked before anything is extracted, so one entry escaping destDir rejects
     * the whole archive. A null entry list counts as empty.
     */
    private fun unzipInsideDir(zipFile: File, destDir: String) {
        val entries = ZipUtils.getFilesPath(zipFile) ?: emptyList<String>()
        if (entries.any { !isInsideDir(destDir, it) }) {
            throw IOException("Invalid zip entry in " + zipFile.name)
        }
        ZipUtils.unzipFile(zipFile, File(destDir))
    }

    /**
     * Joined with "/" rather than File.separator because the result is a URL.
     */
    private fun  textureUrlWithFileName(fileName: String, folderName: String) = colorsLibraryModel.texturesURLPrefix + folderName + "/" + fileName

    /**
     * Each catalog URL appends a fixed path to whatever Constants.serverURL returns for the given
     * host string.
     */
    private fun stageResourceJSONURL() = Constants.serverURL("http://cdn.resource-host.example") + "/resources/EyeArtNew/resource_stage.json"

    private fun stepResourceJSONURL() = Constants.serverURL("http://cdn.resource-host.example") + "/resources/EyeArtNew/resource_step.json"

    private fun textureResourceJSONURL() = Constants.serverURL("http://cdn.resource-host.example") + "/resources/EyeArtNew/textures_library.json"
}
