/*
 * Text and time helpers for leases, opening hours and random codes. Both lease methods take
 * "start&&end" with times as yyyy-MM-dd HH:mm:ss and read only the end part. They swallow parse
 * failures and fall back to false or an empty string. The opening-hours check compares the
 * device's current local time against an "HH:mm-HH:mm" range.
 */
package hxkj.jgpt.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class StringUitl {

    /**
     * 比较当前日期和租赁日期的大
     * @param lease_time 租期，格式为 "开始时间&&结束时间"
     * @return true: 未到租赁到期日期
     *      false: 已经过了租赁到期日期，或租期无效
     */
    public static boolean checkLeaseTime(String lease_time) throws ParseException {
        boolean isLeaseType = false;
        if(lease_time !=null && lease_time.length() != 0){

            // A value without "&&", or with an end that does not parse, throws inside this block
            // and is caught, so the result stays false. Only an end strictly after now gives true.
            try {
                String[] time = lease_time.split("&&");
                String endTime = time[1];
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date endDate = df.parse(endTime);
                Date currentDate = new Date();
                long endTimeStamp = endDate.getTime();
                long currentTimeStamp = currentDate.getTime();
                if(endTimeStamp > currentTimeStamp){
                    isLeaseType = true;
                }
            }catch (Exception e){

            }


        }
        return isLeaseType;
    }

    /**
     * 根据结束时间戳 计算出剩余的时间
     */
    public static String calculateTime(String lease_time){
        String timeStr = "";
        if(lease_time !=null && lease_time.length() != 0){
            try{
                String[] time = lease_time.split("&&");
                String endTime = time[1];
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date endDate = df.parse(endTime);
                long current = System.currentTimeMillis();
                // Milliseconds from now to the lease end. Integer division then turns this into
                // whole seconds.
                long endTimeStamp = endDate.getTime() - current;

                int sign = 1000;
                long timeCount  = endTimeStamp / sign;
                // Up to a minute shows seconds, and up to an hour shows whole minutes. Anything
                // longer shows whole days, or whole hours when under a day.
                if(timeCount <= 60){
                    timeStr = "剩余租期:" + String.format("%d秒",timeCount);

                }else if(timeCount > 60 && (timeCount <= 3600)){
                    timeStr = "剩余租期:" + String.format("%d分",timeCount / 60);

                }else{
                    // Example: 5400 s left gives day 0 and hour 5400 % 86400 / 3600 = 1, so "1小时".
                    // 108000 s gives day 1, so "1天".
                    long day = timeCount / 60 / 60 / 24;
                    long hour = timeCount % (60*60*24) / 3600;
                    if(day > 0){
                        timeStr = "剩余租期:" + String.format("%d天",day);
                    }else{
                        timeStr = "剩余租期:" + String.format("%d小时",hour);
                    }

                }

            }catch (Exception e){

            }


        }
        return timeStr;
    }

    /**
     * Maps lease-type codes 0 to 5 to display text, where 4 is six months and 5 is a year. Any
     * other code returns null.
     */
    public static String leaseDateWithLeaseType(int leaseType){
        String leaseDate = null;
        switch (leaseType){
            case 0:
                leaseDate = "不出租";
                break;
            case 1:
                leaseDate = "1个月";
                break;
            case 2:
                leaseDate = "2个月";
                break;
            case 3:
                leaseDate = "3个月";
                break;
            case 4:
                leaseDate = "6个月";
                break;
            case 5:
                leaseDate ="一年";
                break;
        }
        return leaseDate;
    }


    /**
     * 判断当前时间是否在营业时间内
     * @param comeIn_time 营业时间，格式为 "HH:mm-HH:mm"
     * @return true: 可以进入 false: 不在营业时间
     */
    public static boolean isComeInWithStartTime(String comeIn_time) throws Exception {
        // Null or empty hours count as closed. Malformed text is not caught here, so index or
        // number-format exceptions reach the caller, as the throws clause allows.
        boolean isComeIN = true;
        if(comeIn_time != null && comeIn_time.length() != 0){
            String[] times = comeIn_time.split("-");
            String startTime = times[0];
            String endTime = times[1];
            DateFormat df = new SimpleDateFormat("HH:mm");
            String currentDate = df.format(new Date());
            String[] currentTimes = currentDate.split(":");
            int currentHouse = (Integer.valueOf(currentTimes[0]));
            int currentMin = Integer.valueOf(currentTimes[1]);

            String[] startDateArr = startTime.split(":");
            int startHouse = Integer.valueOf(startDateArr[0]);
            int startMin = Integer.valueOf(startDateArr[1]);

            String[] endDateArr = endTime.split(":");
            int endHouse = Integer.valueOf(endDateArr[0]);
            int endMin = Integer.valueOf(endDateArr[1]);
            // Start and end in the same hour: a later start minute means the range wraps almost a
            // whole day, closed only between the end and start minutes of that hour ("09:30-09:10"
            // is closed at 09:20). Equal minutes mean open all day. Otherwise it is open only
            // strictly inside the minutes of that one hour.
            if(startHouse == endHouse){
                if(startMin > endMin){
                    // 涉及到跨天
                    if(currentHouse == endHouse){
                        if(currentMin > endMin && currentMin < startMin){
                            isComeIN = false;
                        }
                    }else{
                        isComeIN = true;
                    }

                }else if(startMin == endMin){
                    // 24小时营业
                    isComeIN = true;
                }else if(startMin < endMin){
                    // 营业时间在同一小时内
                    if(currentHouse == startHouse){
                        if(currentMin > startMin && currentMin < endMin){
                            isComeIN = true;
                        }else{
                            isComeIN = false;
                        }
                    }else{
                        isComeIN = false;
                    }
                }

            }else if(startHouse > endHouse){
                // 涉及到跨天
                if(currentHouse > endHouse && currentHouse < startHouse){
                    // 不在营业时间
                    isComeIN = false;
                }else{
                    if(currentHouse > endHouse && currentHouse < startHouse){
                        isComeIN = false;
                    }
                }

                // Overnight range: hours strictly between end and start were closed above, and
                // here the boundary hours are checked by minute. For "22:00-06:30", 06:45 and
                // 07:00 are closed and 23:00 is open.
                if(currentHouse == endHouse){
                    if(currentMin > endMin && currentHouse < startHouse ){
                        // 超过营业时间
                        isComeIN = false;
                    }
                }else if(currentHouse == startHouse){
                    if(currentMin < startMin){
                        // 未到营业时间
                        isComeIN = false;
                    }

                }

            }else if(startHouse < endHouse){

                // Daytime range: hours outside start to end are closed, and so are the start hour
                // before the start minute and the end hour after the end minute. So "08:30-18:00"
                // is open at 08:30 and 18:00 but closed at 08:15 and 18:05.
                if(currentHouse < startHouse || currentHouse > endHouse){
                    isComeIN = false;
                }else{
                    if(currentHouse > startHouse && currentHouse > endHouse){
                        isComeIN = false;
                    }
                }

                if(currentHouse == startHouse){
                    if(currentMin < startMin ){
                        isComeIN = false;
                    }
                }else if(currentHouse == endHouse){
                    if(currentMin > endMin){
                        isComeIN = false;
                    }
                }
            }

        }else{
            isComeIN = false;
        }
        return isComeIN;
    }

    public static String randString(){
        int s = 10000;
        Random random = new Random();
        // nextInt(10000) yields 0 to 9999, so the result is 1 to 10000 as decimal text.
        int rand = (random.nextInt(s) % 10000) + 1;
        return String.valueOf(rand);
    }

}
