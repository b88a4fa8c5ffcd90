/*
 * Downloads one HTTP resource by splitting its byte length into contiguous ranges, each fetched by
 * its own worker thread with a Range request and written at its own offset into a shared ".tmp"
 * file. start() first probes the length over a short-timeout connection and skips all work when
 * the final file already exists with exactly that length; otherwise it builds the workers and a
 * monitor thread. The monitor polls worker statuses every 500 ms and reports progress through the
 * callback. When every worker completes, it renames the temp file and reports completion; a worker
 * error fails the whole download and stops the rest. stop() goes through the monitor, which halts
 * the workers and blocks until their threads have ended.
 */
package com.dravaren.vtbrsdk.download;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.UUID;

public class NewDownloader {
	
	private static final String TAG = NewDownloader.class.getSimpleName();
	/**
	 * Passed to the monitor thread, which uses it only to identify this instance in its error log.
	 */
	private String instanceID;//Download实例ID,每个NewDownloader实例生成1个ID.
	private int downloadId = 0;
		
	private String downloadURL = null;
	private String targetFolder = null;
	private String targetFileName = null;
	private long fileSize = 0;
	private long blockSize = 0;
	private Downloader[] workers = null;	
	private DownloaderDeamon progressSaver = null;
	
	private DownloadCallback downloadCallback = null;
	
	/**
	 * Written by start(), stop() and startAllDownloaders(); start() reads it so that a stop()
	 * arriving from another thread during the length probe suppresses the size callback and the
	 * worker setup.
	 */
	private int mState = 0;
	
    private static final int STATE_INITIALIZING 	= 1;
    private static final int STATE_INITIALIZED  	= 1;
    private static final int STATE_STARTED 		= 2;
    private static final int STATE_STOPPED  		= 3;
	
	public NewDownloader(int downloadId, String url, String dstPath, String fileName){
		this.downloadId = downloadId;
		this.downloadURL = url;
		this.targetFolder = dstPath;
		this.targetFileName = fileName;
		this.instanceID = getInstanceID();
	}
	
    private static String getInstanceID() {
    	String uid = UUID.randomUUID().toString();
        return uid;
    }
	
    public DownloaderInfo getDownloaderInfo(){
    	DownloaderInfo info = new DownloaderInfo();
    	info.downloadId = downloadId ;
    	info.url = downloadURL ;
    	info.dstPath = targetFolder;
    	info.fileName = targetFileName;
    	info.fileSize = fileSize;
    	return info;
    }
	
	public void setDownloadCallback(DownloadCallback callback) {
		this.downloadCallback = callback;
	}
	
	/**
	 * Blocks the calling thread for the length probe, up to the 10 s connect and read timeouts,
	 * before any worker starts; threadNum must be positive because createDownloaders divides the
	 * file size by it.
	 */
	public void start(int threadNum){
		LogUtils.d(TAG, "<start> threadNum="+threadNum);
		
		mState = STATE_INITIALIZING;
		
		HttpURLConnection conn = null;
		try {
			URL url = new URL(downloadURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);				
			// The length header is read as a long; a missing, zero or unreadable length fails the
			// download.
			String contentLength = conn.getHeaderField("Content-Length");
			// The header value is trimmed before parsing, so " 2048 " gives 2048; a non-numeric
			// value throws NumberFormatException, which the catch below turns into a failure.
			fileSize = (contentLength != null) ? Long.parseLong(contentLength.trim()) : -1;
			if (fileSize <= 0) {
				throw new IOException("Invalid content length: " + fileSize);
			}

			LogUtils.d(TAG,"<start> responseCode："+ conn.getResponseCode()+"\ttotalfilesize = "+fileSize);
			
			if (downloadCallback != null && mState != STATE_STOPPED) {
				downloadCallback.onFileSize(downloadId, fileSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every probe failure, including the length check above, ends here: onError gets code
			// -1 and no worker is created, while the finally block still disconnects.
			mState = STATE_STOPPED; 
			handleDownloadFailed(-1);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// If the final file is already present at the probed length, no worker or monitor is
		// created and workers stays null.
		if (!checkIfFileDownloadCompleted() && mState != STATE_STOPPED) {
			progressSaver = new DownloaderDeamon(downloadURL,instanceID);
			restoreDownloaders();
			// When no saved ranges come back, fresh ranges are built from threadNum.
			if (workers == null) {
				clearDownloadedFile();
				createDownloaders(threadNum);
			}
			mState = STATE_INITIALIZED;
			// The monitor keeps its own reference to the array and must receive it before the
			// threads start, because its polling loop and stopAll read that field.
			progressSaver.setWorkers(workers);
			startAllDownloaders();
		}
	}
	
	public void stop(){
		LogUtils.d(TAG, "<stop>");
		if(progressSaver != null){
			progressSaver.stopAll();
		}
		mState = STATE_STOPPED;
	}
	
	/**
	 * A file with the target name but a different length counts as not completed and is left where
	 * it is.
	 */
	private boolean checkIfFileDownloadCompleted(){
		File file = new File(getTargetFile());
		if(file.exists()) {
			return (file.length() == fileSize) ? true : false;
		}
		return false;
	}
	
	private void restoreDownloaders(){
		Downloader[] workers = progressSaver.restore();
		if(workers != null)
			this.workers = workers;
	}

	/**
	 * Worked example with fileSize 10 and threadNum 3: blockSize is 3 and the remainder is 1,
	 * giving ranges 0-2 and 3-5, then 6-8 for the last worker, whose end grows by 1 + 1 to 10. A
	 * threadNum larger than fileSize makes blockSize 0.
	 */
	private void createDownloaders(int threadNum){
		blockSize = fileSize / threadNum;
		long downloadMore = fileSize % threadNum;
		// getTargetTempFile creates the folder and an empty temp file when they are missing, so
		// every worker opens an existing path.
		String targetFile = getTargetTempFile();
		workers = new Downloader[threadNum];
		for (int i = 0; i < threadNum; i++) {
			long startPosition = i * blockSize;
			long endPosition = (i + 1) * blockSize - 1;
			if ((i == (threadNum - 1))) {
				endPosition += (downloadMore + 1);
			}
			Downloader downloader = new Downloader(downloadURL, targetFile, startPosition, endPosition);
			downloader.setName("Download_thread_" + i + "_" + System.currentTimeMillis());
			workers[i] = downloader;
		}
	}
	
	/**
	 * Workers are launched before the monitor, so its first poll already sees every thread
	 * started; mState becomes STARTED only after both.
	 */
	private void startAllDownloaders(){
		LogUtils.d(TAG,"<startAllDownloaders> "+ "mState=" + mState);
		for (int i = 0; i < workers.length; i++) {
			workers[i].start();
		}
		progressSaver.start();
		mState = STATE_STARTED;
	}
	
	/**
	 * @return target dir for download files
	 */
	private String getTargetFolder() {
		return targetFolder;
	}
	
    private String getTargetTempFile() {
    	    String targetFolder = getTargetFolder();
    	    String targetTempFileName = targetFolder+File.separator+targetFileName + ".tmp";
        File file = new File(targetTempFileName);
        if(!file.exists()) {
		    try{
                FileUtils.createDir(file.getParent());
                file.createNewFile();
		    }catch(IOException e) {
		        LogUtils.e(TAG,"Download failed, cannot create on disk. ---" + e);
		    }
        }
        return file.getAbsolutePath();
    }
    
    private String getTargetFile() {
    	String targetFolder = getTargetFolder();
    	String targetFile = targetFolder+File.separator+targetFileName ;
        return targetFile;
    }
    
    private void clearDownloadedFile(){
    }

	/**
	 * Runs on the monitor thread for worker errors and on the caller's thread for probe failures;
	 * setting workers to null clears only this outer reference, and the monitor keeps its own
	 * array.
	 */
	protected void handleDownloadFailed(int errCode) {
		if(downloadCallback != null) {
			LogUtils.e(TAG,"handleDownloadFailed - " + errCode);
			downloadCallback.onError(downloadId, errCode);
		}
		workers = null ;
	}

	/**
	 * Called from the monitor once every worker reports COMPLETED; the rename comes before
	 * onComplete, so the callback runs after the temp file has been moved.
	 */
	protected void handleDownloadCompleted() {
		renameTempFileToTargetFile();
		workers = null ;
		if (downloadCallback != null) {
			downloadCallback.onComplete(downloadId);
		}
	}
	
	private void renameTempFileToTargetFile(){
		File file_temp = new File(getTargetTempFile());
		File file_completed = new File(getTargetFile()) ;
		file_temp.renameTo(file_completed);
	}
	
	/**
	 * Sums each worker's in-range byte count and scales it with integer math. For example, 512 of
	 * 2048 bytes gives 51200 / 2048 = 25. It reads the outer workers field, so it needs that array
	 * to be non-null.
	 */
	public int getDownloadedPercentage(){
		long downloadedSize = 0;
		for (int i = 0; i < workers.length; i++) {
			downloadedSize += workers[i].getDownloadedSize();
		}
		return (int)(downloadedSize * 100 / fileSize) ;
	}
	
	/**
	 * A single range fetcher thread that copies bytes from currentPosition through endPosition
	 * into the shared temp file, exposing its outcome through the volatile status field that the
	 * monitor polls.
	 */
	private static class Downloader extends Thread {

		private static final int STATUS_NOT_START = 0;
		private static final int STATUS_ERROR = -1;
		private static final int STATUS_DOWNLOADING = 1;
		private static final int STATUS_COMPLETED = 2;
		private static final int STATUS_STOPED = 3;

		private static final int BUFFER_SIZE = 1024 * 512;
		
		private static final int RETRY_TIMES_THREDHOLD = 3 ;
			
		private String url = null;// 下载连接地址
		private String target = null; // 下载文件地址
		private long startPosition;// 开始位置
		private long endPosition;// 结束位置
		private long currentPosition; // 当前进度
		private long downloadedSize = 0;// 已经下载的大小
		
		private int retryTimes = 0;
		/**
		 * Moves from NOT_START to DOWNLOADING on the first read, then to COMPLETED, ERROR or
		 * STOPED.
		 */
		private volatile int status = STATUS_NOT_START;
		private volatile boolean isStop;// 停止状态标识 
		
		private InputStream is = null;
		private RandomAccessFile fos = null;
		private HttpURLConnection conn = null ;

		
		private Downloader(){
			
		}

		/**
		 * 下载构造函数
		 * @param url, 网络下载地址
		 * @param target, 本地下载地址
		 * @param start, 开始位置 
		 * @param end, 结束位置
		 */
		public Downloader(String url, String target, long start, long end){
			this.url = url;
			this.target = target;
			this.startPosition = start;
			this.endPosition = end;
			currentPosition = startPosition;
			isStop = false;
		}
		
		/**
		 * Both branches set STOPED and isStop, but only a worker that is not yet downloading is
		 * interrupted; a downloading worker sees isStop at its next loop check, after the current
		 * read returns.
		 */
		public void connStop() {
			if (status == STATUS_DOWNLOADING) {
				status = STATUS_STOPED;
				isStop = true ;
			} else {
				status = STATUS_STOPED;
				isStop = true ;
				interrupt();
			}
		}

		/**
		 * Makes one ranged GET from currentPosition, seeks the temp file to that offset and copies
		 * reads until the position passes endPosition; the finally block closes the stream, the
		 * file and the connection on every exit path.
		 */
		@Override
		public void run() {
			int readPos = 0;
			byte[] buf = new byte[BUFFER_SIZE];

			isStop = false ;

			try {
				
		        boolean isCompleted = true;
		        
				URL urlDownload = new URL(url);					
				conn = (HttpURLConnection) urlDownload.openConnection();
				conn.setAllowUserInteraction(true);
				conn.setRequestMethod("GET");
				conn.setReadTimeout(60 * 1000);
				conn.setConnectTimeout(30 * 1000);

				// With currentPosition 3 and endPosition 5, the header is "bytes=3-5", which asks
				// for bytes 3 through 5 inclusive.
				conn.setRequestProperty("Range", "bytes=" + currentPosition + "-" + endPosition);// 设置范围，格式为Range：bytes x-y;
				conn.connect();
				// A full-body answer is only usable when the range starts at 0.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && currentPosition != 0) {
					throw new IOException("Range not honoured, response code " + conn.getResponseCode());
				}
				// Each worker opens its own RandomAccessFile on the shared path, and the ranges
				// built in createDownloaders do not overlap, so the writes land at distinct
				// offsets.
				fos = new RandomAccessFile(target, "rw");
				fos.seek(currentPosition);
				is = conn.getInputStream();
				
				while (currentPosition <= endPosition) {	
					
					// A stop through connStop sets both isStop and STOPED, so this branch wins and
					// forceStop runs before the status check is reached.
					if(isStop) {
						forceStop();
						return;
					}
					
					if (status == STATUS_STOPED) {
						isCompleted = false;
						break;	
					} 
					else {
						// Marking DOWNLOADING before the read is what makes connStop skip
						// interrupting this thread.
						status = STATUS_DOWNLOADING;
						readPos = is.read(buf, 0, BUFFER_SIZE);
						
	                    // End of stream before the range end fails the worker; otherwise the range is
	                    // marked completed.
	                    if (readPos == -1) { // 读取结束
	                         if (currentPosition < endPosition) {
	                             throw new IOException("Stream ended at " + currentPosition + " before " + endPosition);
	                         }
	                         break;
	                     }
	                    fos.write(buf, 0, readPos);
	                    currentPosition += readPos;
						
						// Only bytes inside the range are counted: with endPosition 5 and
						// currentPosition 3, a 4-byte read moves the position to 7, so 4 - (7 - 5)
						// + 1 = 3 bytes are added.
						if(currentPosition > endPosition) {
							this.downloadedSize += (readPos - (currentPosition - endPosition) + 1);
						}
						else {
							this.downloadedSize += readPos;
						}
					}
				}
				// Reached after the break above, which has already cleared isCompleted, so the
				// range is never marked COMPLETED.
				if(status == STATUS_STOPED){
					LogUtils.e(TAG,"Download thread forced stopped: "+ this.downloadedSize +" bytes downloaded.");
					return ;
				}
				if (isCompleted){
					LogUtils.e(TAG,"Download thread completed: "+ this.downloadedSize +" bytes downloaded.");
					status = STATUS_COMPLETED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A socket error after a stop request becomes STOPED, which the daemon treats as a
				// stop. Any other exception becomes ERROR, which fails the whole download.
				if(e instanceof SocketException && (isStop || status == STATUS_STOPED)) {
					status = STATUS_STOPED ;
				}else{
                 	status = STATUS_ERROR;
				}
				LogUtils.e(TAG, "Download " +url+" from "+ this.startPosition+" to "+getEndPosition() +" failed. Current position is: " + currentPosition);
			} finally {
				try {
					if (null != is)
						is.close();
					if (null != fos)
						fos.close();
					if (null != conn)
						conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Returns false from the third call onward; earlier calls set currentPosition to 0, so a
		 * later run would request bytes 0 through endPosition.
		 */
		public boolean retry(){
			retryTimes++ ;
		    if(retryTimes >= RETRY_TIMES_THREDHOLD) 	return false;
		    currentPosition = 0 ;
		    LogUtils.e(TAG,"Retry start from: "+ currentPosition +" to "+ endPosition);
		    return true;
		}
		
		public long getStartPosition() {
			return startPosition;
		}
		
		public long getEndPosition() {
			return endPosition;
		}
		
		public int getStatus() {
			return status;
		}
		
		public long getDownloadedSize() {
			return downloadedSize;
		}
		
		/**
		 * Disconnecting closes the underlying socket, and interrupt sets the thread's interrupt
		 * flag.
		 */
		public void forceStop(){
			LogUtils.d(TAG,"<forceStop> " + "status="+status);
			if(status == STATUS_DOWNLOADING)
				status = STATUS_STOPED ;
			if(conn!=null)
				conn.disconnect();
			interrupt();
		}
		
		/**
		 * Its keys match those read by fromJson; status, isStop and retryTimes are not stored, so
		 * a rebuilt worker starts as NOT_START with no retries.
		 */
		public JsonObject toJson(){
			JsonObject root = new JsonObject();
			root.addProperty("url", url);
			root.addProperty("target", target);
			root.addProperty("startPosition", startPosition);
			root.addProperty("endPosition", endPosition);
			root.addProperty("currentPosition", currentPosition);
			root.addProperty("downloadedSize", downloadedSize);
		    return root;
		}
		
		/**
		 * Uses the private no-argument constructor, so status starts at NOT_START; a missing key
		 * makes root.get return null and the chained getter throws.
		 */
		public static Downloader fromJson(JsonObject root){
			
			Downloader downloader = new Downloader();
			
			downloader.url = root.get("url").getAsString();
			downloader.target = root.get("target").getAsString();
			downloader.startPosition = root.get("startPosition").getAsLong();
			downloader.endPosition = root.get("endPosition").getAsLong();
			downloader.currentPosition = root.get("currentPosition").getAsLong();
	        downloader.downloadedSize = root.get("downloadedSize").getAsLong();		
			    		    
			return  downloader;
		}
		
	}

	/**
	 * An inner, non-static class, so it calls the outer callback, downloadId and completion and
	 * failure handlers directly.
	 */
	private class DownloaderDeamon extends Thread {
		
		private static final String PREFIX_PERSITENCE_NAME = "Download_job_";
		
		private String targetFile = null;
		private String downloaderInstanceID = null;
		private Downloader[] workers = null;

		public DownloaderDeamon(String file, String downloaderInstanceID){
			super("Download_progress_sync");
			this.targetFile = file;
			this.downloaderInstanceID = downloaderInstanceID ;
		}

		public void setWorkers(Downloader[] worker){
			this.workers = worker;
		}

		public Downloader[] restore(){
			// no saved progress is ever available, so this always returns null
			String savedProgress = null;
		    if(savedProgress==null)	return null;
	
			Gson gson = new Gson();
			// Each array element becomes a worker through Downloader.fromJson, and the rebuilt
			// array also replaces this monitor's own workers field.
			JsonArray workersJson = gson.fromJson(savedProgress, new TypeToken<JsonArray>() {}.getType());

			int size = workersJson.size();
			workers = new Downloader[size];
			for(int i=0;i<size;i++){
				workers[i] = Downloader.fromJson(workersJson.get(i).getAsJsonObject());
			}
			return workers;
		}
		
		/**
		 * Keeps polling while checkEachWorkerStatus returns 0 and ends the thread on 1 (completed)
		 * or -1 (error or stop); any exception raised in the loop reports failure with code -1.
		 */
		public void run(){			
			try{
				
				// Progress is reported before each 500 ms sleep, so the callback receives at most
				// about two updates per second.
				while(checkEachWorkerStatus()==0){
					DownloadCallback o = downloadCallback;
					int percentage = getDownloadedPercentage();
					if (o != null) {
						LogUtils.i(TAG, "DownloadMgr Download progress: " + percentage + "% " + downloadId);
						o.onProgress(downloadId, percentage);
					}
					try{
						Thread.sleep(500);
					}catch(Exception nouse){}
				}
			}catch(Exception err){
				err.printStackTrace();
				
				handleDownloadFailed(-1);
				LogUtils.e(TAG, "Sycn start status to disk meet error. NewDownloader id: "+downloaderInstanceID);
			}
		}

		/**
		 * The first worker in array order that shows ERROR or STOPED decides the result. For
		 * [COMPLETED, STOPED, ERROR], the loop returns -1 at index 1 without reporting any error.
		 */
		private int checkEachWorkerStatus(){
			boolean isAllComplete = true;

			boolean isDownloading = false ;
			for (int i = 0; i < workers.length; i++) {
				if(workers[i].getStatus() == Downloader.STATUS_ERROR){

					LogUtils.i(TAG,"STATUS_ERROR  " );
					handleDownloadFailed(-1);
					LogUtils.i(TAG,"Fatal error found on start thread["+workers[i].getId()+"]="+workers[i].getName());
					this.stopAll();
					return -1 ;
				}
				if(workers[i].getStatus() == Downloader.STATUS_STOPED){

					LogUtils.i(TAG,"STATUS_STOPED  " );
					return -1 ;
				}
				if(workers[i].getStatus() == Downloader.STATUS_DOWNLOADING)
					isDownloading = true ;
				if (workers[i].getStatus() != Downloader.STATUS_COMPLETED)
					isAllComplete = false;
			}
			// Reached only when no worker errored or stopped and every worker is COMPLETED.
			if (isAllComplete){
				LogUtils.i(TAG,"Download completed.");
				handleDownloadCompleted();
				clearSavedProgress();
				return 1 ;
			}else{
				if(isDownloading)
					persistenceDownloadProgress();
			}
			return 0 ;
		}
		
		/**
		 * Blocks whichever thread calls it, either stop()'s caller or the monitor after an error,
		 * polling every 10 ms until no worker thread is alive. Workers that never started are not
		 * alive, so they do not hold it up. Resetting each downloadedSize makes any percentage
		 * computed afterwards read 0.
		 */
		public void stopAll(){
			clearSavedProgress();
			if (workers == null || workers.length == 0){
				return;
			}
			for (int i = 0; i < workers.length; i++) {
				LogUtils.d(TAG,"<stopAll> "+"workers["+i+"] going forceStop");
				workers[i].connStop();
				//reset each Downloader's downloaded size
				workers[i].downloadedSize = 0; 				
			}	
			while(!isAllStopped()){
				try{
					Thread.sleep(10);
				}catch(Exception err){
					err.printStackTrace();
				}				
			}
			LogUtils.e(TAG,"All start thread stopped.");
		}
		
		private boolean isAllStopped(){
			boolean hasActiveThread = false ;
			for(int i=0;i<workers.length;i++){
				if(workers[i].isAlive()){
					return false ;
				}
			}
			return !hasActiveThread ;
		}

		/**
		 * Runs only while at least one worker is DOWNLOADING, serializing each worker's range and
		 * offsets into a JSON array string.
		 */
		private void persistenceDownloadProgress(){
			if(this.workers==null)	return ;
			
			Gson gson = new Gson();
			JsonArray workersJson = new JsonArray();
			for(Downloader worker:workers){
				workersJson.add(worker.toJson());
			}
			String savedProgress = gson.toJson(workersJson);
		}
		
		private void clearSavedProgress(){
		}
	}
	

}
